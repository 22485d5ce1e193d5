/*
 * A switcher that steps through an array of string resource ids with back and forward arrows,
 * showing the current label and passing each new index to a listener. The host calls setOptions,
 * setSelected and setOnDiabetesOptionSelectedListener before the fragment resumes. onResume then
 * applies the stored index, which sets the arrows and fires the listener, so the host is notified
 * on every resume.
 */
package com.dorlevex.dashboard_and_trends.trends;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevex.R;

public class TrendsDiabetesOptions extends Fragment implements View.OnClickListener {
    private TextView current;
    private ImageView back;
    private ImageView forward;
    private int[] options;
    private OnDiabetesOptionSelectedListener listener;
    /**
     * -1 means no index has been set, and onResume skips applying the selection while it is -1.
     */
    private int selected = -1;

    public void setOnDiabetesOptionSelectedListener(OnDiabetesOptionSelectedListener listener) {
        this.listener = listener;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trends_diabetes_options, container, false);

        current = (TextView) view.findViewById(R.id.current);
        back = (ImageView) view.findViewById(R.id.back);
        forward = (ImageView) view.findViewById(R.id.forward);
        back.setOnClickListener(this);
        forward.setOnClickListener(this);

        return view;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public void setOptions(final int[] options) {
        this.options = options;
    }

    @Override public void onResume() {
        super.onResume();
        // Needs both a selection and the options array; without them the label stays empty and no
        // listener call happens.
        if (this.selected != -1 && this.options != null) select(selected);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                select(this.selected - 1);
                break;
            case R.id.forward:
                select(this.selected + 1);
                break;
        }
    }

    private void select(int index) {
        // Back is hidden at the first index and forward at the last. In those two cases the other
        // arrow is shown.
        if (index == 0) {
            back.setVisibility(View.INVISIBLE);
            forward.setVisibility(View.VISIBLE);
        } else if (index == (this.options.length - 1)) {
            forward.setVisibility(View.INVISIBLE);
            back.setVisibility(View.VISIBLE);
        } else {
            back.setVisibility(View.VISIBLE);
            forward.setVisibility(View.VISIBLE);
        }

        // An index outside the array, such as -1 or options.length, throws on the array access
        // before selected changes. The index and listener stay as they were, though the arrow
        // visibility is already set. The listener must be set, because a null listener throws an
        // uncaught NullPointerException.
        try {
            current.setText(this.options[index]);
            this.selected = index;
            listener.onDiabetesOptionSelected(selected);
        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * Receives the index within the options array, not the string resource id.
     */
    public interface OnDiabetesOptionSelectedListener {
        public void onDiabetesOptionSelected(int selectedIndex);
    }
}

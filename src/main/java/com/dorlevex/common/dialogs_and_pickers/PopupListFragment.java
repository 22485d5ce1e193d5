/*
 * A choice list for an InputFragment field in which each row is a string resource. A click writes
 * that string into the field, and after the dialog closes the listener gets the resource id, the
 * row index and the field. With useAsFilter the list starts with an "all" row, which moves every
 * given resource down one index. While resumed it tries to hide the soft keyboard, and show
 * ignores repeat calls while the fragment is added.
 */
package com.dorlevex.common.dialogs_and_pickers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import com.dorlevex.R;
import com.dorlevex.quick_add.common.InputFragment;

import java.util.ArrayList;
import java.util.List;

public class PopupListFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private OnDialogClickedListener listener;
    private ArrayAdapter<String> adapter;
    private InputFragment target;
    /**
     * Parallel to the adapter rows, including the optional leading "all" entry.
     */
    private List<Integer> stringResourceIds;
    private boolean useAsFilter;

    private int index = -1;

    public static PopupListFragment newInstance(Context context, InputFragment target, int[] stringResourceIds,
                                                boolean useAsFilter) {
        PopupListFragment listDialogFragment = new PopupListFragment();

        listDialogFragment.adapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_item);
        listDialogFragment.stringResourceIds = new ArrayList<>();

        // Ids {X, Y} with useAsFilter give rows [all, X, Y], so clicking Y reports index 2 and id
        // Y; without the filter row it is index 1.
        if (useAsFilter) {
            listDialogFragment.adapter.add(context.getResources().getString(R.string.all));
            listDialogFragment.stringResourceIds.add(R.string.all);
        }

        for (int i = 0; i < stringResourceIds.length; i++) {
            listDialogFragment.adapter.add(context.getResources().getString(stringResourceIds[i]));
            listDialogFragment.stringResourceIds.add(stringResourceIds[i]);
        }

        listDialogFragment.target = target;
        listDialogFragment.useAsFilter = useAsFilter;

        return listDialogFragment;
    }

    public void setOnDialogClickedListener(OnDialogClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setAdapter(adapter, this);

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            // getCurrentFocus returns null when no view has focus; the resulting
            // NullPointerException is caught so the dialog still opens.
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (NullPointerException npe) {
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The field is updated at once on click, while the listener waits for dismissal.
        target.setText(stringResourceIds.get(which));
        index = which;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Closing without a pick leaves the index at -1, so nothing is reported.
        if(index >= 0 && listener != null) {
            listener.onDialogClicked(stringResourceIds.get(index), index, target);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if(!isAdded()) {
            super.show(manager, tag);
        }
    }

    public interface OnDialogClickedListener {
        void onDialogClicked(int stringResourceId, int index, InputFragment target);
    }
}

/*
 * Abstract base for one dashboard panel. onCreateView inflates the shared panel layout and sends
 * clicks on its quick-add and trends icons to the subclass's add() and trends(). It then lets the
 * subclass fill the panel through setUpView and applies ChangeFonts to the whole tree. setUp must
 * store the title, color and icon resources before onResume. onResume calls update() and then
 * applies those resources to the header. Helpers toggle or label the two title rows and build
 * styled text views.
 */
package com.dorlevex.dashboard_and_trends.dashboard;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevex.R;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.modell.local_storage.DBHandler;

public abstract class DashboardFragment extends Fragment implements View.OnClickListener {

    /**
     * Sizes in scaled pixels, since generateTextView passes them to TextView.setTextSize(float).
     */
    protected static final int SMALL_TEXT = 14;
    protected static final int BIG_TEXT = 28;

    /**
     * Resource ids (string, color, drawable) stored by setUp and applied to the header on every
     * onResume.
     */
    private int title, color, icon;
    protected DBHandler db;
    protected LinearLayout rootView;

    protected void setUp(int title, int color, int icon) {
        this.title = title;
        this.color = color;
        this.icon = icon;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Obtained before setUpView, so subclasses can use db inside setUpView, update, add and
        // trends.
        db = DBHandler.getInstance(getActivity().getApplicationContext());

        rootView = (LinearLayout) inflater.inflate(R.layout.list_item_dashboard, container, false);

        ImageView add = (ImageView) rootView.findViewById(R.id.quick_add);
        add.setOnClickListener(this);

        ImageView trends = (ImageView) rootView.findViewById(R.id.trends);
        trends.setOnClickListener(this);

        // Runs after the icons are wired and before ChangeFonts, so views the subclass adds also
        // get the app fonts.
        setUpView(inflater, container, savedInstanceState);

        ChangeFonts.start(getActivity(), rootView);

        return rootView;
    }

    /**
     * mode is a View visibility constant such as View.GONE; any row other than 1 or 2 is ignored.
     */
    protected void setTitleRow(int row, int mode) {
        switch (row) {
            case 1:
                rootView.findViewById(R.id.title_row_1).setVisibility(mode);
                break;
            case 2:
                rootView.findViewById(R.id.title_row_2).setVisibility(mode);
                break;
        }
    }

    /**
     * col1 and col2 are string resource ids, so the int overload of setText is used; rows other
     * than 1 or 2 are ignored.
     */
    protected void setTitleRow(int row, int col1, int col2) {
        switch (row) {
            case 1:
                View titleRow1 = rootView.findViewById(R.id.title_row_1);
                TextView t1 = (TextView) titleRow1.findViewById(R.id.col_1);
                t1.setText(col1);
                TextView t2 = (TextView) titleRow1.findViewById(R.id.col_2);
                t2.setText(col2);
                break;
            case 2:
                View titleRow2 = rootView.findViewById(R.id.title_row_2);
                TextView t3 = (TextView) titleRow2.findViewById(R.id.col_1);
                t3.setText(col1);
                TextView t4 = (TextView) titleRow2.findViewById(R.id.col_2);
                t4.setText(col2);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.quick_add:
                add();
                break;
            case R.id.trends:
                trends();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // update() runs on every resume, so panel data is refreshed each time the dashboard
        // returns to the foreground.
        update();

        TextView title = (TextView) rootView.findViewById(R.id.title);
        ImageView icon = (ImageView) rootView.findViewById(R.id.icon);
        title.setText(this.title);
        (rootView.findViewById(R.id.title_bg)).setBackgroundColor(getResources().getColor(color));
        icon.setImageResource(this.icon);
    }

    /**
     * color is a color resource id and size is in scaled pixels. Fonts are applied last, after the
     * bold typeface is set.
     */
    protected static TextView generateTextView(Context context, String text, float size, int color, boolean bold) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        if (bold) {
            textView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        }
        textView.setTextSize(size);
        textView.setTextColor(context.getResources().getColor(color));
        textView.setText(text);

        ChangeFonts.start(context, textView);
        return textView;
    }

    /**
     * Subclass hooks: add and trends answer the two icons, setUpView builds the body once per
     * view, and update refreshes it on each resume.
     */
    public abstract void add();
    public abstract void setUpView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    public abstract void trends();
    public abstract void update();
}

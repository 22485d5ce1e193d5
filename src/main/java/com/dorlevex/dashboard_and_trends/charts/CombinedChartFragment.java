/*
 * Base for charts that draw dated records as a combined bar and line chart and show a tapped
 * record in a bottom info bar. getView inflates and configures the chart; a subclass builds
 * CombinedData from its records and passes it to update, which replaces the chart content and
 * animates it. Tapping a point highlights it and calls the subclass showValue with the x index,
 * which the subclasses use as the record's list position. The dialog, handler and slideshow task
 * are static, so one bar at most is open across all chart instances, and a layout pass, a scroll,
 * the back key or an empty tap closes it.
 */
package com.dorlevex.dashboard_and_trends.charts;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.dorlevex.R;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.data.ImageContainer;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public abstract class CombinedChartFragment implements OnChartValueSelectedListener, ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener, OnChartGestureListener {

      /**
       * Delay in milliseconds between slideshow steps in the info bar.
       */
      private static final long slideIntervall = 2000;
      /**
       * The display modes are string resource ids; formatTimestamp switches on them to choose the
       * format of the x labels.
       */
      public static final int DISPLAY_DAY = R.string.day;
      public static final int DISPLAY_WEEK = R.string.week;
      public static final int DISPLAY_MONTH = R.string.month;
      public static final int DISPLAY_YEAR = R.string.year;
      /**
       * Most x indices visible at once; updateDrawValues also derives its label threshold from
       * this value.
       */
      public static final int XRANGE = 45;
      /**
       * Static, so a bar opened by one chart is dismissed by any other chart's removeInfoBar.
       */
      private static Dialog dialog;
      private static Handler handler;
      private static Runnable updateTask;
      /**
       * Each subclass update sets this before it formats labels; -1 matches no mode and falls back
       * to month labels.
       */
      protected int dispayMode = -1;

      public CombinedChart mChart;

      /**
       * Clears convertView and inflates the chart layout into it, so the view returned is
       * convertView itself. The layout and scroll listeners close an open info bar whenever that
       * view is laid out or scrolled.
       */
      public View getView(View convertView, Context context) {
            ((ViewGroup) convertView).removeAllViews();
            LayoutInflater myInflater = LayoutInflater.from(context);
            View view = myInflater.inflate(R.layout.fragment_combined_chart, ((ViewGroup) convertView));
            mChart = (CombinedChart) view.findViewById(R.id.chart1);
            mChart.setNoDataText(context.getString(R.string.no_data_for_char));

            setUpChart(mChart);

            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
            view.getViewTreeObserver().addOnScrollChangedListener(this);

            return view;
      }

      /**
       * Only the left axis is shown, and vertical scaling is off, so zooming stretches only the x
       * axis.
       */
      protected void setUpChart(CombinedChart mChart) {
            mChart.setDescription("");
            mChart.setDrawGridBackground(false);
            mChart.setDrawBarShadow(false);
            mChart.setAutoScaleMinMaxEnabled(false);

            // Bars come first in the order, so lines are drawn over them.
            mChart.setDrawOrder(new CombinedChart.DrawOrder[]{
                    CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER
            });

            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setDrawGridLines(false);
            rightAxis.setEnabled(false);
            rightAxis.setDrawAxisLine(false);


            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setDrawGridLines(true);
            leftAxis.setDrawAxisLine(false);

            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawGridLines(true);
            xAxis.setDrawAxisLine(true);

            mChart.setScaleYEnabled(false);
            mChart.setOnChartGestureListener(this);
            mChart.setOnChartValueSelectedListener(this);
      }

      /**
       * Narrows the bars when there are few of them: 1 entry leaves 80 percent of its slot empty,
       * 2 entries leave 65 percent and 3 leave 50 percent, while 4 or more keep the library
       * default.
       */
      protected BarDataSet generateBarDataSet(int string, ArrayList<BarEntry> entries, int color) {
            BarDataSet d = new BarDataSet(entries, mChart.getContext().getString(string));
            switch (d.getValueCount()) {
                  case 1:
                        d.setBarSpacePercent(80);
                        break;
                  case 2:
                        d.setBarSpacePercent(65);
                        break;
                  case 3:
                        d.setBarSpacePercent(50);
                        break;
            }
            d.setColor(color);
            return d;
      }

      protected LineDataSet generateLineDataSet(ArrayList<Entry> entries, int color) {
            // Every line set gets the same label; update turns the legend off, so the label is
            // never shown.
            LineDataSet d = new LineDataSet(entries, mChart.getContext().getString(R.string.systole));
            d.setColor(color);
            d.setLineWidth(2.5f);
            d.setCircleColor(color);
            d.setCircleSize(5f);
            d.setFillColor(color);
            d.setDrawCubic(true);
            d.setDrawValues(false);
            d.setAxisDependency(YAxis.AxisDependency.LEFT);

            return d;
      }

      /**
       * Day mode gives the time, week the weekday, month the day of the month and year the month;
       * any other mode, including the initial -1, gives the month as in year mode.
       */
      protected String formatTimestamp(GregorianCalendar recordedAtCalendar) {
            switch (dispayMode) {
                  case DISPLAY_DAY:
                        return LabCalc.getTime(recordedAtCalendar);
                  case DISPLAY_WEEK:
                        return LabCalc.getDayOfTheWeek(mChart.getContext(), recordedAtCalendar);
                  case DISPLAY_MONTH:
                        return LabCalc.getDayOfTheMonth(recordedAtCalendar);
                  case DISPLAY_YEAR:
                        return LabCalc.getMonthOfTheYear(mChart.getContext(), recordedAtCalendar);
            }
            return LabCalc.getMonthOfTheYear(mChart.getContext(), recordedAtCalendar);
      }

      public abstract void showValue(int i);

      /**
       * Does nothing before getView has created the chart. Clears highlights and old content
       * before setting the new data, then limits the view to XRANGE indices and recomputes whether
       * bar values are drawn.
       */
      protected void update(CombinedData data) {
            if (mChart != null) {
                  mChart.highlightValues(null);
                  mChart.clear();

                  // With a single x value and no bar data, a zero bar at index 0 is added, so the
                  // data holds bar data in that case; for example, a line-only chart with one
                  // record gets one empty bar.
                  if (data.getXValCount() == 1 && data.getBarData() == null) {
                        ArrayList<BarEntry> entries = new ArrayList<>();
                        entries.add(new BarEntry(0f, 0));

                        BarDataSet d = new BarDataSet(entries, "");
                        BarData barData = new BarData();
                        barData.addDataSet(d);
                        data.setData(barData);
                  }
                  mChart.setData(data);
                  mChart.getLegend().setEnabled(false);
                  mChart.setVisibleXRangeMaximum(XRANGE);
                  mChart.zoom(0f, 0f, 0f, 0f);
                  updateDrawValues();

                  mChart.invalidate();
                  animate(mChart);
            }
      }

      /**
       * Bar value labels show only while at most 14 index steps are visible (XRANGE - 31); for
       * example, visible indices 10 to 30 span 20 steps, so the labels are hidden. It is called
       * after new data is set and after each scale or double tap, since these change the visible
       * range.
       */
      private void updateDrawValues() {
            BarData barData = mChart.getBarData();
            if (barData != null) {
                  if (mChart.getHighestVisibleXIndex() - mChart.getLowestVisibleXIndex() > XRANGE - 31) {
                        barData.setDrawValues(false);
                  } else {
                        barData.setDrawValues(true);
                  }
            }
      }

      private void animate(CombinedChart mChart) {
            mChart.animateX(1000, Easing.EasingOption.EaseInOutCubic);
      }

      /**
       * Highlights data set 0 at the tapped x index, whichever set was tapped, then lets the
       * subclass describe that index.
       */
      @Override
      public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
            mChart.highlightValue(e.getXIndex(), 0);
            showValue(e.getXIndex());
      }

      @Override
      public void onNothingSelected() {
            removeInfoBar();
      }

      @Override
      public void onGlobalLayout() {
            removeInfoBar();
      }

      @Override
      public void onScrollChanged() {
            removeInfoBar();
      }

      /**
       * Dismisses the open dialog and removes the pending slideshow step; it does nothing for
       * either one that has not been created yet.
       */
      private void removeInfoBar() {
            if (dialog != null) {
                  dialog.dismiss();
            }
            if (handler != null && updateTask != null) {
                  handler.removeCallbacks(updateTask);
            }
      }

      /**
       * Replaces any open info bar with a new bottom dialog. The dialog shows the message, shows a
       * note icon when hasNote is true and shows the first image from images if there is one. A
       * tap on the text, button, note or image starts the target activity.
       */
      public void generateInfoBar(String message, final boolean hasNote, final ImageContainer images, final Intent target) {
            removeInfoBar();

            dialog = new Dialog(mChart.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setContentView(R.layout.toast_with_button);
            // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the chart below, so the
            // chart stays usable while the bar is open.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

            ImageView note = (ImageView) window.findViewById(R.id.note);
            if (hasNote) {
                  note.setVisibility(View.VISIBLE);
            }

            final ImageView image = (ImageView) window.findViewById(R.id.image);
            TextView text = (TextView) window.findViewById(R.id.message);
            text.setText(message);
            ImageView button = (ImageView) window.findViewById(R.id.button);
            View.OnClickListener onClick = new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        mChart.getContext().startActivity(target);
                  }
            };
            text.setOnClickListener(onClick);
            button.setOnClickListener(onClick);
            note.setOnClickListener(onClick);
            image.setOnClickListener(onClick);

            dialog.setCancelable(true);
            // Closing the dialog with the back key stops its slideshow too.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface d) {
                        removeInfoBar();
                  }
            });
            ChangeFonts.start(mChart.getContext(), text);

            if (images != null && images.getImage(0) != null) {
                  image.setImageBitmap(images.getImage(0));
                  image.setVisibility(View.VISIBLE);
            }

            dialog.show();

            // Create the Handler object (on the current thread's looper)
            handler = new Handler();
            // Cycle through the attached images
            updateTask = new Runnable() {
                  // Starts at 1 because image 0 is already shown when the dialog opens.
                  private int imageIndex = 1;

                  @Override
                  public void run() {
                        if (images != null) {
                              // Wraps to the first image when it is past the end or finds a
                              // missing image; for example, with 3 images the picture changes to
                              // 1, 2, 0, 1 every two seconds. If there is no first image, the view
                              // is hidden.
                              if (imageIndex > images.size() - 1 || images.getImage(imageIndex) == null) {
                                    imageIndex = 0;
                              }
                              if (images.getImage(imageIndex) == null) {
                                    image.setVisibility(View.GONE);
                              } else {
                                    image.setImageBitmap(images.getImage(imageIndex));
                                    image.setVisibility(View.VISIBLE);
                              }
                        }
                        // Re-posts itself on every step, even when images is null, until
                        // removeInfoBar removes the callback.
                        imageIndex++;
                        handler.postDelayed(this, slideIntervall);
                  }
            };

            // Start the initial runnable task by posting through the handler
            handler.postDelayed(updateTask, slideIntervall);
      }

      @Override
      public void onChartLongPressed(MotionEvent me) {

      }

      @Override
      public void onChartDoubleTapped(MotionEvent me) {
            // A double tap changes the zoom, so whether bar values fit has to be recomputed.
            updateDrawValues();
      }

      @Override
      public void onChartSingleTapped(MotionEvent me) {

      }

      @Override
      public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

      }

      @Override
      public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
            updateDrawValues();
      }

      @Override
      public void onChartTranslate(MotionEvent me, float dX, float dY) {

      }
}

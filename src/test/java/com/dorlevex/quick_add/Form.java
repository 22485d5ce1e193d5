package com.dorlevex.quick_add;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevex.AppRunner;
import com.dorlevex.Fresh;
import com.dorlevex.R;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.DBHandler;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the quick-add tests: each runs on a new install as its guest (unless user() says
 * otherwise) and works the forms as a user does: types into their fields, taps them, their
 * dialogs and photo slots.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Form {

    protected Activity user;
    protected AppRunner app;

    /** The user a test runs as. */
    protected Activity user() {
        return Fresh.guest();
    }

    @Before
    public void setUp() {
        user = user();
        app = new AppRunner(false);
    }

    protected static TextView field(AppCompatActivity screen, int id) {
        return (TextView) screen.getSupportFragmentManager().findFragmentById(id).getView().findViewById(R.id.editText);
    }

    protected static void type(AppCompatActivity screen, int id, String text) {
        field(screen, id).setText(text);
    }

    protected void tap(AppCompatActivity screen, int id) {
        screen.getSupportFragmentManager().findFragmentById(id).getView().performClick();
        app.run(100);
    }

    /** The list of the list dialog showing. */
    protected static ListView list() {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /** Taps row `which` of the list dialog showing. */
    protected void choose(int which) {
        ListView list = list();
        list.performItemClick(list.getChildAt(which), which, which);
        app.run(100);
    }

    /** Taps the date-time field `id` and sets, in its two pickers, the minute that is `minutes` from now. */
    protected GregorianCalendar dateTime(AppCompatActivity screen, int id, int minutes) {
        tap(screen, id);
        return pick(minutes);
    }

    /** Sets, in the date picker showing and then its time picker, the minute that is `minutes` from now. */
    protected GregorianCalendar pick(int minutes) {
        GregorianCalendar at = new GregorianCalendar();
        at.add(Calendar.MINUTE, minutes);
        at.set(Calendar.SECOND, 0);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(100);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(100);
        return at;
    }

    /** The stored form of a time: UTC, to the minute. */
    protected static String utc(GregorianCalendar at) {
        return LabCalc.getTimestamp(at);
    }

    /** Taps the photo slot, takes a photo with the device's camera app, which hands back its thumbnail. */
    protected void photo(AppCompatActivity screen, int slot) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        picture(screen, slot, 1);
        Intent asked = app.outside.get(app.outside.size() - 1);
        Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        app.run(100);
    }

    /** Taps the photo slot and one of its actions: 0 view, 1 camera, 2 gallery, 3 delete. */
    protected void picture(Activity screen, int slot, int action) {
        screen.findViewById(slot).performClick();
        app.run(100);
        choose(action);
    }

    /** The picture an image view shows (the add_photo placeholder is one too). */
    protected static Bitmap shown(Activity screen, int id) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
    }

    /** The menu's delete, confirmed. */
    protected void delete(AppCompatActivity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(100);
    }

    /** The first row of a query on the app's database, its columns as text. */
    protected static String[] row(AppCompatActivity screen, String sql) {
        Cursor c = DBHandler.getInstance(screen).getReadableDatabase().rawQuery(sql, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            String[] row = new String[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = c.getString(i);
            }
            return row;
        } finally {
            c.close();
        }
    }
}

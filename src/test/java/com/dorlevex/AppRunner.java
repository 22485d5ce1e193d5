package com.dorlevex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a device would: it starts a screen, runs the main looper
 * along with real time, starts each activity the app starts (and hands results back to the
 * screen that asked for them), closes the ones that finish, and tells each screen it reaches.
 */
public class AppRunner {

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final boolean forResult;

        Screen(ActivityController<? extends Activity> controller, Intent intent, boolean forResult) {
            this.controller = controller;
            this.intent = intent;
            this.forResult = forResult;
        }
    }

    private static final long STEP = 20;

    private final LinkedList<Screen> stack = new LinkedList<Screen>();
    private final boolean print;
    /** Every screen reached, as told. */
    public final List<String> screens = new ArrayList<String>();
    /** Intents the app started that no screen of the app answers (a browser, the camera ...). */
    public final List<Intent> outside = new ArrayList<Intent>();

    public AppRunner(boolean print) {
        this.print = print;
    }

    public Activity start(Class<? extends Activity> screen, Intent intent) {
        open(screen, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen), false);
        return run(500);
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.getLast().controller.get();
    }

    /** Recreates the current screen as the system does on a rotation, and runs the app briefly. */
    public Activity recreate() {
        stack.getLast().controller.recreate();
        return run(100);
    }

    /** Taps row n of MainActivity's drawer (closed) as a user does and runs until its section shows. */
    public Activity drawerRow(int row) {
        ((ListView) current().findViewById(R.id.navigation_drawer)).performItemClick(null, row, row);
        return run(300);
    }

    /** Leaves the current screen for the home screen and comes back to it, as a user does. */
    public Activity leaveAndReturn() {
        stack.getLast().controller.pause().stop().restart().resume().postResume();
        return run(300);
    }

    /** Runs the app briefly and answers the last intent it started outside itself, which must have this action. */
    public Intent lastOutside(String action) {
        run(100);
        Intent last = outside.get(outside.size() - 1);
        if (!action.equals(last.getAction())) {
            throw new AssertionError("expected " + action + " but the app started " + last.getAction());
        }
        return last;
    }

    /** Runs the app until the current screen is of the given class, for at most maxMs of real time. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> screen, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        while (!screen.isInstance(current()) && System.currentTimeMillis() < end) {
            step();
        }
        if (!screen.isInstance(current())) {
            throw new AssertionError("expected " + screen.getSimpleName() + " but the app shows "
                    + (current() == null ? "nothing" : current().getClass().getSimpleName()));
        }
        return (T) current();
    }

    /**
     * Runs the app for ms of real time, and on until the background work it started is done (on
     * a busy machine that takes longer), for at most ten seconds more.
     */
    public Activity run(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
        end += 10000;
        while (busy() && System.currentTimeMillis() < end) {
            step();
        }
        return current();
    }

    private static boolean busy() {
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return background.getActiveCount() > 0 || !background.getQueue().isEmpty()
                || !shadowOf(Looper.getMainLooper()).isIdle();
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
        if (!stack.isEmpty()) {
            ShadowActivity shadow = shadowOf(stack.getLast().controller.get());
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            while (started != null) {
                follow(started.intent, started.requestCode >= 0);
                started = shadow.getNextStartedActivityForResult();
            }
        }
        closeFinished();
        try {
            Thread.sleep(STEP / 2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    private void follow(Intent intent, boolean forResult) {
        if (intent.getComponent() == null) {
            outside.add(intent);
            tell("(outside the app: " + intent.getAction() + " " + intent.getData() + ")");
            return;
        }
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            open(screen, intent, forResult);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void open(Class<? extends Activity> screen, Intent intent, boolean forResult) {
        Screen below = stack.isEmpty() ? null : stack.getLast();
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).create();
        stack.add(new Screen(controller, intent, forResult));
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().postResume().visible();
            shadowOf(Looper.getMainLooper()).idle();
            tell(describe(controller.get()));
        }
        if (below != null && !below.controller.get().isFinishing()) {
            below.controller.stop();
        }
    }

    private void closeFinished() {
        Iterator<Screen> i = stack.iterator();
        List<Screen> closed = new ArrayList<Screen>();
        while (i.hasNext()) {
            Screen s = i.next();
            if (s.controller.get().isFinishing()) {
                closed.add(s);
            }
        }
        for (Screen s : closed) {
            boolean wasOnTop = s == stack.getLast();
            int at = stack.indexOf(s);
            Screen below = at > 0 ? stack.get(at - 1) : null;
            stack.remove(s);
            s.controller.pause().stop().destroy();
            if (below != null && s.forResult) {
                ShadowActivity finished = shadowOf(s.controller.get());
                shadowOf(below.controller.get()).receiveResult(s.intent, finished.getResultCode(), finished.getResultIntent());
            }
            if (wasOnTop && below != null && !below.controller.get().isFinishing()) {
                below.controller.restart().resume().postResume();
                tell(describe(below.controller.get()));
            }
        }
        if (!closed.isEmpty() && stack.isEmpty()) {
            tell("(the app is closed)");
        }
    }

    private void tell(String text) {
        screens.add(text);
        if (print) {
            System.out.println(text);
        }
    }

    /** The screen's activity, title and the texts it shows, with those of any dialog showing. */
    public static String describe(Activity activity) {
        CharSequence title = activity.getTitle();
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
        }
        StringBuilder text = new StringBuilder("== " + activity.getClass().getSimpleName() + " \"" + title + "\"\n");
        texts(activity.getWindow().getDecorView(), text);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                text.append("   [dialog]\n");
                texts(dialog.getWindow().getDecorView(), text);
            }
        }
        return text.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            if (t.getText().length() > 0) {
                out.append("   ").append(t.getText().toString().replace('\n', ' ')).append('\n');
            } else if (view instanceof EditText && t.getHint() != null) {
                out.append("   [").append(t.getHint()).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the current screen into a PNG file (needs Robolectric's native graphics). */
    public void picture(File png) throws IOException {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}

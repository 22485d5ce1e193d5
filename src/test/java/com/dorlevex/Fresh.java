package com.dorlevex;

import android.app.Activity;
import android.os.Looper;

import com.dorlevex.dashboard_and_trends.trends.Trends;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.cloud_storage.CommChannel;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.Storage;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Observable;
import java.util.Observer;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each Robolectric test gets new app files, while DBHandler keeps the first context it is given
 * for the whole process, and Trends its selected page: tests start them anew. The stand-in server runs once per test JVM,
 * outside Robolectric's sandbox, and the app is pointed at it before CommChannel first loads.
 */
public class Fresh {

    public static final File OUTBOX = new File("target/outbox");

    public static String server() {
        try {
            Class<?> server = ClassLoader.getSystemClassLoader().loadClass("server.StandInServer");
            String base = (String) server.getMethod("start", int.class, File.class).invoke(null, 0, OUTBOX);
            System.setProperty("dorlevex.api", base);
            return base;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void forgetDatabase() {
        server();
        try {
            Field instance = DBHandler.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            for (Field f : Trends.class.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Activity activity() {
        forgetDatabase();
        return Robolectric.buildActivity(Activity.class).create().get();
    }

    /** Sends one CommChannel call and answers the server's reply, running the main looper until it comes. */
    public static JSONObject reply(Consumer<CommChannel> call) {
        final JSONObject[] answer = new JSONObject[1];
        CommChannel channel = new CommChannel();
        channel.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object data) {
                answer[0] = (JSONObject) data;
            }
        });
        call.accept(channel);
        long end = System.currentTimeMillis() + 10000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return answer[0];
    }

    /** A new install whose device guest is made on the server and stored as the welcome screen stores it. */
    public static Activity guest() {
        final Activity activity = activity();
        JSONObject o = reply(c -> c.addGuest(LabCalc.getDeviceId(activity), activity.getString(R.string.hash_for_guest)));
        signedIn(activity, o);
        Storage.setGuest(activity, o);
        Storage.setUserType(activity, 1);
        return activity;
    }

    /** A new install logged in to a new e-mail account (password "secret1"), stored as EmailLogin stores it. */
    public static Activity registered(final String email) {
        final Activity activity = activity();
        JSONObject o = reply(c -> c.registerWithEmail(LabCalc.getDeviceId(activity), email, "secret1"));
        signedIn(activity, o);
        Storage.setEmail(activity, email);
        Storage.setUserType(activity, 4);
        return activity;
    }

    /** Stores a sign-in reply's login as every sign-in screen does: logged in, its token and user id. */
    public static void signedIn(Activity activity, JSONObject reply) {
        Storage.setLoggedIn(activity, true);
        Storage.setToken(activity, CommChannel.getToken(reply));
        Storage.setUserId(activity, CommChannel.getUserId(reply));
    }
}

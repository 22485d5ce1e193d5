package com.dorlevex;

import android.app.Activity;

import com.dorlevex.modell.local_storage.DBHandler;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Each Robolectric test gets new app files, while DBHandler keeps the first context it is given
 * for the whole process: tests start it anew. The stand-in server runs once per test JVM,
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
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Activity activity() {
        forgetDatabase();
        return Robolectric.buildActivity(Activity.class).create().get();
    }
}

package com.dorlevex;

import android.app.Activity;

import com.dorlevex.modell.local_storage.DBHandler;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * Each Robolectric test gets new app files, while DBHandler keeps the first context it is given
 * for the whole process: tests start it anew.
 */
public class Fresh {

    public static void forgetDatabase() {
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

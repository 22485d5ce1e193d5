package com.dorlevex;

import android.content.Intent;
import android.support.v4.app.Fragment;

/** The side menu of the main screen, used as a user uses it. */
public class Drawer {

    /** Starts the app from its launcher and opens the section of row `position`. */
    public static Fragment start(AppRunner app, int position) {
        app.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        return open(app, position);
    }

    /** Taps row `position` of the side menu and answers the section shown. */
    public static Fragment open(AppRunner app, int position) {
        MainActivity main = app.waitFor(MainActivity.class, 20000);
        app.drawerRow(position);
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}

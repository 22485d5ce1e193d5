package com.dorlevex;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

/** The side menu of the main screen, used as a user uses it. */
public class Drawer {

    /** Starts the app from its launcher and opens the section of row `position`. */
    public static Fragment start(AppRunner app, int position) {
        app.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        return open(app, position);
    }

    /**
     * Opens the drawer, taps row `position` and lets the drawer close (without its animation,
     * which never ends under Robolectric), then answers the section shown.
     */
    public static Fragment open(AppRunner app, int position) {
        MainActivity main = app.waitFor(MainActivity.class, 20000);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ListView rows = (ListView) main.getNavigationDrawer().getView();
        rows.performItemClick(null, position, position);
        drawer.closeDrawer(GravityCompat.START, false);
        app.run(300);
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}

package com.dorlevex.dashboard_and_trends.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevex.AppRunner;
import com.dorlevex.Fresh;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.common.WebBrowser;
import com.dorlevex.dashboard_and_trends.dashboard.infobox.InfoBoxPager;
import com.dorlevex.quick_add.BloodGlucose;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoBoxTest {

    private AppRunner app;
    private MainActivity main;
    private String base;

    @Before
    public void setUp() {
        Fresh.guest();
        // base is the server's address; the URLs opened by cards are expected under it.
        base = Fresh.server();
        app = new AppRunner(false);
        main = (MainActivity) app.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        app.run(500);
    }

    /** The info box's pages, or null when the dashboard shows none. */
    private ViewPager pages() {
        InfoBoxPager box = (InfoBoxPager) main.getSupportFragmentManager().findFragmentByTag(MainActivity.DASHBOARD)
                .getChildFragmentManager().findFragmentById(R.id.web_content);
        // A dashboard without an info box fragment gives null here, not an empty pager.
        return box == null ? null : (ViewPager) box.getView().findViewById(R.id.pager);
    }

    private View card(int page) {
        // Cards are read through the fragment the adapter holds for the page, not through the
        // pager's child views.
        return ((InfoBoxPager.PagerAdapter) pages().getAdapter()).getItem(page).getView();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** Taps a card's button and comes back to the dashboard from the screen it opened. */
    private void press(int page, int button) {
        card(page).findViewById(button).performClick();
        app.run(500);
    }

    private void back() {
        // Finishing whatever screen is on top must bring MainActivity back within two seconds.
        app.current().finish();
        app.waitFor(MainActivity.class, 2000);
        app.run(500);
    }

    @Test
    public void eachCardShowsTheServersItemAndItsButtonOpensItMarksItReadAndTheNextShows() {
        // Four pages: items sent by the server come first, and the notification checked offline
        // comes last, on page 3.
        assertEquals(4, pages().getAdapter().getCount());
        assertEquals("Five minutes of walking after meals", text(card(1), R.id.title));
        View promo = card(2);
        assertEquals("Share your diary", text(promo, R.id.title));
        assertEquals(Color.WHITE, ((TextView) promo.findViewById(R.id.content)).getCurrentTextColor());
        assertEquals(Color.parseColor("#AA2233"), ((TextView) promo.findViewById(R.id.proceed)).getCurrentTextColor());
        View notice = card(3);
        assertEquals("Time for a reading?", text(notice, R.id.title));
        assertEquals("Add", text(notice, R.id.proceed));
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) notice.findViewById(R.id.background).getBackground()).getColor());
        assertEquals(R.drawable.noti_laborom_icon_1, shadowOf(((ImageView) notice.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

        assertEquals("Measure at the same time each day", text(card(0), R.id.title));
        press(0, R.id.button);
        WebBrowser browser = app.waitFor(WebBrowser.class, 1000);
        assertEquals(base + "infobox/page/1", browser.getIntent().getStringExtra("URL"));
        assertEquals("Measure at the same time each day", browser.getIntent().getStringExtra("TITLE"));
        // Once it has been opened, the first item is expected to be replaced on page 0 by the next
        // one.
        back();
        assertEquals("Bring your diary to the doctor", text(card(0), R.id.title));

        press(2, R.id.proceed);
        // The promotion's link is opened outside the app, so it is found in app.outside and not
        // among the screens.
        assertEquals(base + "infobox/page/8", app.outside.get(0).getDataString());

        press(3, R.id.proceed);
        // The notification's Add opens the glucose input; after coming back, the next notification
        // is shown in its place.
        app.waitFor(BloodGlucose.class, 1000);
        back();
        assertEquals("How is your blood pressure?", text(card(3), R.id.title));

        // The server no longer sends what was read: a new visit shows three pages.
        app.drawerRow(1);
        // Bring your diary, the walking card and the blood pressure notice remain; the first card
        // and the promotion were opened.
        assertEquals(3, pages().getAdapter().getCount());
        assertEquals("Bring your diary to the doctor", text(card(0), R.id.title));
        assertEquals("How is your blood pressure?", text(card(2), R.id.title));
    }

    @Test
    public void offlineTheNotificationOfTheLastSavedCopyShows() {
        ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, drawerRow(1) rebuilds the dashboard without reaching the server.
        shadowOf(net).setActiveNetworkInfo(null);
        app.drawerRow(1);
        // Only the saved notification is left, so there is a single page.
        assertEquals(1, pages().getAdapter().getCount());
        assertEquals("Time for a reading?", text(card(0), R.id.title));
    }
}

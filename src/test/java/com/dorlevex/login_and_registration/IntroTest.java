/*
 * Robolectric tests of the Intro slides. frame reads, through a Robolectric shadow, the resource a
 * slide's image drawable was created from, so each page's animation can be checked. With the GUEST
 * extra, swiping past the slides creates a guest, and skipping logs a stored guest back in.
 * Without it, skip opens the main screen and back opens the welcome screen.
 */
package com.dorlevex.login_and_registration;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.dorlevex.AppRunner;
import com.dorlevex.Fresh;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.common.sliders.SlideFragment;
import com.dorlevex.modell.local_storage.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nothing in the app starts Intro: the tests start it as its intent would. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    private final AppRunner app = new AppRunner(false);

    /**
     * Takes the page's fragment from the pager adapter and answers the drawable resource id its
     * image was created from.
     */
    private static int frame(Intro intro, int page) {
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) intro.findViewById(R.id.pager)).getAdapter();
        return shadowOf(((SlideFragment) pages.getItem(page)).getImageView().getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSlidesPlayTheirAnimationsAndTheLastPageMakesTheGuest() {
        Fresh.activity();
        Intro intro = (Intro) app.start(Intro.class, new Intent().putExtra("GUEST", true));
        // Gives the first slide 2.5 s to start before its animation is checked.
        app.run(2500);
        assertEquals(R.drawable.anim_intro_1_31, frame(intro, 0));
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        // Each row pairs a page's radio button with its animation; pages 1 and 2 use rows 0 and 1.
        int[][] pages = {{R.id.page2, R.drawable.anim_intro_2_31}, {R.id.page3, R.drawable.anim_intro_3_31}};
        for (int page = 1; page <= 2; page++) {
            pager.setCurrentItem(page);
            // Reports the pager idle, as at the end of a swipe, so Intro updates its indicator and
            // animation.
            intro.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
            app.run(1500);
            assertEquals(pages[page - 1][0], ((RadioGroup) intro.findViewById(R.id.pages)).getCheckedRadioButtonId());
            assertEquals(pages[page - 1][1], frame(intro, page));
        }
        // Moving to index 3, past the checked slides, must open MainActivity with a new guest.
        pager.setCurrentItem(3);
        MainActivity main = app.waitFor(MainActivity.class, 10000);
        assertEquals(1, Storage.getUserType(main));
        assertTrue(Storage.getGuestUsername(main).startsWith("guest"));
    }

    @Test
    public void skipWithGuestLogsTheStoredGuestIn() {
        Activity guest = Fresh.guest();
        String guestId = Storage.getUserId(guest);
        // Logging out first means the skip must log the stored guest in again under the same id.
        Storage.logout(guest);
        app.start(Intro.class, new Intent().putExtra("GUEST", true)).findViewById(R.id.skip_intro).performClick();
        MainActivity main = app.waitFor(MainActivity.class, 10000);
        assertEquals(guestId, Storage.getUserId(main));
    }

    @Test
    public void withoutGuestSkipOpensTheMainScreenAndBackTheWelcomeScreen() {
        Fresh.guest();
        app.start(Intro.class, new Intent()).findViewById(R.id.skip_intro).performClick();
        app.waitFor(MainActivity.class, 2000);
        // A second Intro without the GUEST extra goes back to WelcomeScreen.
        app.start(Intro.class, new Intent()).onBackPressed();
        app.waitFor(WelcomeScreen.class, 2000);
    }
}

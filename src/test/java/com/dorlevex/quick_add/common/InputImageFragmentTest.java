/*
 * Tests the photo slots of the entry forms on the weight form. A large gallery picture is put in
 * the second slot, saved with the entry, and shown again in the first slot when the entry is
 * reopened. It is then viewed full size and deleted, which marks its image row. A second test
 * picks the gallery action after the screen is recreated.
 */
package com.dorlevex.quick_add.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlevex.R;
import com.dorlevex.quick_add.Form;
import com.dorlevex.quick_add.Weigh;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InputImageFragmentTest extends Form {

    @Test
    public void aGalleryPictureIsSavedWithTheEntryShownAgainViewedAndDeleted() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 1700 by 900 PNG is served from a content uri, as a gallery would hand it back.
        Bitmap.createBitmap(1700, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));

        Weigh screen = (Weigh) app.start(Weigh.class, new Intent());
        // Action 2 is the gallery.
        picture(screen, R.id.image2, 2);
        Intent gallery = app.outside.get(0);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        app.run(100);
        // The slot shows the picture scaled down to 850 pixels, half of 1700.
        assertEquals(850, shown(screen, R.id.image2).getWidth());
        type(screen, R.id.height, "170");
        type(screen, R.id.weigh, "70");
        screen.findViewById(R.id.save).performClick();
        app.run(100);
        String guid = row(screen, "SELECT guid FROM measure_body_stat")[0];

        // The entry is reopened by guid alone, with no SELECTED_INDEX.
        Weigh edit = (Weigh) app.start(Weigh.class, new Intent().putExtra("guid", guid));
        Bitmap again = shown(edit, R.id.image1);
        // The saved picture is loaded back into the first slot at 425 pixels wide, half of 850.
        assertEquals(425, again.getWidth());
        // Action 0 opens the picture in its own screen, which shows the same bitmap the slot
        // shows.
        picture(edit, R.id.image1, 0);
        ViewPicture view = app.waitFor(ViewPicture.class, 1000);
        assertTrue(again.sameAs(((BitmapDrawable) ((ImageView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0)).getDrawable()).getBitmap()));
        view.finish();
        app.waitFor(Weigh.class, 1000);
        // Action 3 removes the picture. The slot goes back to its placeholder, 72 pixels wide.
        picture(edit, R.id.image1, 3);
        assertEquals(72, shown(edit, R.id.image1).getWidth());
        edit.findViewById(R.id.save).performClick();
        app.run(100);
        // After saving, the image row keeps the entry's guid and is marked with status 2.
        assertArrayEquals(new String[] {guid, "2", "body-stat"}, row(screen, "SELECT measurement_guid, status, target_table FROM images"));
    }

    @Test
    public void thePictureActionsStillWorkAfterARotation() {
        Weigh screen = (Weigh) app.start(Weigh.class, new Intent());
        screen.findViewById(R.id.image1).performClick();
        app.run(100);
        // The action list opened before the recreate is chosen from afterwards.
        app.recreate();
        choose(2);
        // The gallery action must still have sent an ACTION_PICK intent.
        app.lastOutside(Intent.ACTION_PICK);
    }
}

/*
 * Drives the picture pager of a saved visit through a camera shot, a gallery pick, a cancelled
 * shot and a delete, checking the page indicator after each. Camera and gallery are outside
 * intents that app.lastOutside catches. The test writes the camera's output file itself, or
 * registers a stream for the picked content URI, then feeds the result back through receiveResult.
 * Saving must leave one image in the database whose stored file has the gallery picture's bytes.
 */
package com.dorlevex.visit_modul;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.dorlevex.AppRunner;
import com.dorlevex.Fresh;
import com.dorlevex.MediaStoreStandIn;
import com.dorlevex.R;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.modell.local_storage.data.MVisit;
import com.dorlevex.quick_add.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    @Test
    public void picturesComeFromTheCameraAndTheGalleryAndCanBeDeleted() throws IOException {
        Activity a = Fresh.guest();
        MVisit v = new MVisit(a);
        v.setVisitType(1);
        v.setVisitDate(new GregorianCalendar());
        // The visit is stored first so that Visit can open it through its guid extra.
        DBHandler.getInstance(a).updateVisit(v);
        // the media store, which scans the camera's output file before the camera starts
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        AppRunner app = new AppRunner(false);
        Visit visit = (Visit) app.start(Visit.class, new Intent().putExtra("guid", v.getGuid()));
        TextView indicator = (TextView) visit.findViewById(R.id.page_indicator);
        // With no pictures the indicator is empty, not 0/0.
        assertEquals("", indicator.getText().toString());

        visit.findViewById(R.id.take_picture).performClick();
        Intent camera = app.lastOutside(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file at EXTRA_OUTPUT is written before the result comes back, as a camera app would
        // do.
        Files.write(new File(output.getPath()).toPath(), png(Bitmap.Config.ARGB_8888));
        shadowOf(visit).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("1/1", indicator.getText().toString());

        visit.findViewById(R.id.add_picture).performClick();
        Intent gallery = app.lastOutside(Intent.ACTION_PICK);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] picture = png(Bitmap.Config.RGB_565);
        // The content resolver answers this URI with these bytes, so the picked image is read
        // without a gallery app.
        shadowOf(visit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
        shadowOf(visit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("2/2", indicator.getText().toString());

        visit.findViewById(R.id.take_picture).performClick();
        // A cancelled capture adds nothing, so the count stays at 2/2.
        shadowOf(visit).receiveResult(app.lastOutside(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);
        assertEquals("2/2", indicator.getText().toString());

        ((ImageViewer) visit.getSupportFragmentManager().findFragmentById(R.id.pager)).mPager.setCurrentItem(0);
        assertEquals("1/2", indicator.getText().toString());
        visit.findViewById(R.id.delete_picture).performClick();
        assertEquals("1/1", indicator.getText().toString());
        visit.findViewById(R.id.save).performClick();
        app.run(200);
        List<String> saved = DBHandler.getInstance(a).getImageGuids(v.getGuid());
        assertEquals(1, saved.size());
        // The file is looked up by the saved guid under the app's files path and must hold the
        // gallery PNG's bytes.
        assertArrayEquals(picture, Files.readAllBytes(new File(Storage.getSDFilesPath(a), saved.get(0)).toPath()));
    }

    /**
     * Encodes a blank 4×3 bitmap of the given config as PNG at quality 100.
     */
    private static byte[] png(Bitmap.Config config) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 3, config).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

/*
 * Runs a one-shot picture sync on a background thread. Images listed for download are saved to
 * storage. Pictures listed for upload are read from internal storage or the SD card and sent
 * through CommChannel. Pictures listed for removal are deleted locally and on the server. All
 * three lists and the token are read from storage once, up front, and each picture's database
 * status is updated as it is handled. The channel's responses reach update, which ignores them.
 */
package com.dorlevex.modell.cloud_storage;

import android.content.Context;
import android.os.AsyncTask;

import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.modell.local_storage.data.MImage;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncPictures implements Observer {

    public interface OnPictureSyncFinishedListener {
        void onPictureSyncFinished();
    }

    private final DBHandler db;
    private final Context context;
    private OnPictureSyncFinishedListener listener;
    /**
     * This channel carries every upload and delete request of a pass, and this object observes it.
     */
    private CommChannel commChannel;

    public SyncPictures(Context context) {
        this.commChannel = new CommChannel();
        commChannel.addObserver(this);

        this.context = context;
        this.db = DBHandler.getInstance(context);
    }

    public void setOnPictureSyncFinishedListener(OnPictureSyncFinishedListener listener) {
        this.listener = listener;
    }

    private void notifyListener() {
        if (listener != null) listener.onPictureSyncFinished();
    }

    /**
     * Each call starts an independent pass; two calls in a row can send the same pictures twice.
     */
    public void start() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                final String token;
                final ArrayList<MImage> images;
                final JSONArray picturesToUpload;
                final JSONArray picturesToRemove;

                // If the token or any list cannot be read, the whole pass is skipped and nothing
                // is transferred or marked.
                try {
                    token = Storage.getToken(context);
                    images = db.getImagesToDownload();
                    picturesToUpload = db.getPicturesToUpload();
                    picturesToRemove = db.getPicturesToRemove();
                } catch (Exception e) {
                    return null;
                }

                // An IOException skips only that image and leaves its status unchanged.
                for (int i = 0; i < images.size(); i++) {
                    try {
                        MImage mimage = images.get(i);
                        saveImage(context, mimage);
                        //Set Image as OK in DB
                        db.setPictureStatusOK(mimage.getGuid());
                    } catch (IllegalStateException e) {
                        // database no longer usable, abort the whole run
                        return null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Each entry needs target_table, measurement_guid and guid; an entry missing any
                // of them is skipped.
                for (int i = 0; i < picturesToUpload.length(); i++) {
                    JSONObject r = null;
                    String target = null;
                    String measurementGuid = null;
                    String guid = null;

                    try {
                        r = picturesToUpload.getJSONObject(i);
                        target = r.getString("target_table");
                        measurementGuid = r.getString("measurement_guid");
                        guid = r.getString("guid");
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    FileInputStream is = null;

                    // Internal storage is tried first and the SD card second; if both fail, is
                    // stays null and the picture is skipped with its status unchanged.
                    try {
                        is = Storage.getPictureStream(context, guid);
                    } catch (FileNotFoundException e) {
                        try {
                            is = Storage.getPictureStreamFromSD(context, guid);
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        }
                    }

                    if (is != null) {
                        try {
                            // The picture is marked OK before the upload is handed to the channel,
                            // and the outcome of the upload is not checked here.
                            db.setPictureStatusOK(guid);
                            commChannel.addPictureFor(target, token, measurementGuid, guid, is);
                        } catch (IllegalStateException e) {
                        }
                    }
                }

                // Removal entries carry the same three fields as upload entries.
                for (int i = 0; i < picturesToRemove.length(); i++) {

                    JSONObject r = null;
                    String target = null;
                    String measurementGuid = null;
                    String guid = null;

                    try {
                        r = picturesToRemove.getJSONObject(i);
                        target = r.getString("target_table");
                        measurementGuid = r.getString("measurement_guid");
                        guid = r.getString("guid");
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    try {
                        // The row is removed locally first; if that throws IllegalStateException,
                        // no delete request is sent for this entry.
                        db.removePicturePermanently(guid);
                        commChannel.deletePictureFrom(target, token, measurementGuid, guid);
                    } catch (IllegalStateException e) {
                    }
                }

                return null;
            }
        }.execute();
    }

    private void saveImage(Context context, MImage mimage) throws IOException {
        Storage.saveImage(context, mimage);
    }

    /**
     * Responses for uploads and deletes are ignored.
     */
    @Override
    public void update(Observable observable, Object o) {

    }
}

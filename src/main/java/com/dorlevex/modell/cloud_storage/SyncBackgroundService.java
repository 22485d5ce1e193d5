/*
 * Runs a two-step sync with the server whenever a broadcast arrives while some network is active:
 * first pull remote changes, then push local ones. SyncTask observes a CommChannel, and each
 * response moves it through a small state machine (PULL, then PUSH, then DEFAULT). The database
 * work runs on an AsyncTask, and the next request is sent from there. After each successful step
 * for a logged-in user, the reminder alarm is set again, the listener is told and a picture sync
 * starts. The listener is also told when the user is not logged in and when a step fails.
 */
package com.dorlevex.modell.cloud_storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.dorlevex.medication_and_reminders.OriginalAlarmReceiver;
import com.dorlevex.modell.local_storage.DBHandler;
import com.dorlevex.modell.local_storage.Storage;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class SyncBackgroundService extends BroadcastReceiver {

    /**
     * Callback for the end of a sync run; it can fire more than once per run, as traced in
     * onPostExecute.
     */
    public interface SyncListener {
        void onSyncFinnished();
    }

    /**
     * May stay null; notifyListener checks for that, so a run without a listener still completes.
     */
    private SyncListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The only check is that an active network exists; getActiveNetworkInfo returns null when
        // there is none, and then no sync starts.
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNet = cm.getActiveNetworkInfo();
        if(activeNet != null){
            start(context);
        }
    }

    public void setSyncListener(SyncListener listener) {
        this.listener = listener;
    }

    private void notifyListener() {
        if (listener != null) listener.onSyncFinnished();
    }

    /**
     * Constructing a SyncTask sends the first request at once, so no other call is needed to
     * begin.
     */
    public void start(Context context) {
        new SyncTask(context);
    }

    public class SyncTask implements Observer {

        private DBHandler db;
        private CommChannel commChannel;
        private Context context;

        /**
         * States of one run; update and the AsyncTask read currentState to decide what the latest
         * response means.
         */
        private static final int DEFAULT = 0;
        private static final int PULL    = 1;
        private static final int PUSH    = 2;
        private static final int ERROR   = 3;

        private int currentState = DEFAULT;

        public SyncTask(Context context) {
            this.context = context;

            db          = DBHandler.getInstance(context);
            commChannel = new CommChannel();

            // The task is registered before any request is sent, so the response reaches update.
            commChannel.addObserver(this);

            // The state is set before the request so that update handles the reply as the pull.
            currentState = PULL;
            if (Storage.isLoggedIn(context)) {
                // Asks only for changes since this user's last recorded sync.
                commChannel.pull(Storage.getToken(context),
                        db.getLastSync(Storage.getUserId(context)));
            } else {
                // With no session, nothing is requested and the listener hears at once that the
                // run is over.
                notifyListener();
            }
        }

        @Override
        public void update(Observable observable, Object data) {
            final JSONObject response = (JSONObject) data;

            int code = CommChannel.getStatus(response);

            // Any status but STATUS_OK ends the run here: an error code, or -1 for a request that
            // failed. The listener is told, the state is reset and the database is left untouched.
            if (code != CommChannel.STATUS_OK) {
                notifyListener();
                currentState = DEFAULT;

            } else {

                // Database writes and the follow-up request run off the main thread; onPostExecute
                // then reads the state the background step left.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... voids) {

                        switch (currentState) {
                            case PULL:

                                JSONObject json = null;

                                try {
                                    // The outgoing payload is collected before the pulled response
                                    // is written, so it reflects local data as it was before the
                                    // merge.
                                    json = db.push();
                                } catch (Exception e) {
                                    // The pulled data is not applied, and ERROR skips all
                                    // post-execute work except telling the listener.
                                    currentState = ERROR;
                                    break;
                                }

                                db.pull(response);

                                // Login is checked again because the session may have ended while
                                // the pull was running; without it, a push would be sent with no
                                // valid token.
                                if (Storage.isLoggedIn(context)) {
                                    // The state changes before the push is sent, so its reply
                                    // takes the PUSH branch.
                                    currentState = PUSH;
                                    commChannel.push(Storage.getToken(context), json);

                                } else {
                                    currentState = DEFAULT;
                                    notifyListener();
                                }

                                break;

                            case PUSH:

                                try {
                                    // Marks local records as synced; an IllegalStateException is
                                    // swallowed so that the state still resets to DEFAULT.
                                    db.setStatusOK();
                                } catch (IllegalStateException e) {

                                }

                                currentState = DEFAULT;

                                break;
                            default:
                        }

                        return null;
                    }


                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // This runs after PULL (state now PUSH) and after PUSH (state now
                        // DEFAULT), so the alarm reset, the listener call and the picture sync
                        // each happen twice in a full run.
                        if (currentState != ERROR && context != null) {
                            if (Storage.isLoggedIn(context)) {
                                OriginalAlarmReceiver alarm = new OriginalAlarmReceiver();
                                alarm.cancelAlarm(context);
                                alarm.setAlarm(context);

                                notifyListener();

                                SyncPictures pictures = new SyncPictures(context);
                                pictures.start();
                            }
                        } else if (currentState == ERROR) {
                            notifyListener();
                        }

                    }
                }.execute();
            }
        }
    }
}

/*
 * Shows a plain list dialog built from an array resource and reports the chosen row to a listener
 * after the dialog closes. newInstance stores the listener and resource id, and
 * onSaveInstanceState and onCreate carry the id across recreation. onClick only records the index
 * and onDismiss delivers it, so the callback comes after the dialog is gone and not at all when it
 * closes without a pick.
 */
package com.dorlevex.common.dialogs_and_pickers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

public class ActionDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private OnActionSelectedListener listener;
    /**
     * Array resource id, passed straight to AlertDialog.Builder.setItems.
     */
    private int actions;
    /**
     * -1 means no row has been chosen; row indexes start at 0.
     */
    private int selectedAction = -1;

    public static ActionDialogFragment newInstance(OnActionSelectedListener listener, int actions) {
        ActionDialogFragment listDialogFragment = new ActionDialogFragment();
        listDialogFragment.listener = listener;
        listDialogFragment.actions = actions;
        // A listening fragment is also the target, so a dialog that the system recreates finds it
        // again.
        if (listener instanceof Fragment) {
            listDialogFragment.setTargetFragment((Fragment) listener, 0);
        }

        return listDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A dialog the system recreates (e.g. on rotation) gets its list back, and its listener:
        // the fragment that opened it, else the activity.
        if (savedInstanceState != null) {
            actions = savedInstanceState.getInt("actions");
            listener = (OnActionSelectedListener) (getTargetFragment() != null ? getTargetFragment() : getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("actions", actions);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setItems(actions, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clicking a setItems row also dismisses the dialog, so onDismiss follows and delivers
        // this index.
        selectedAction = which;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Closing with back or an outside touch leaves the index at -1, so nothing is reported.
        if(selectedAction >= 0) {
            listener.onActionSelected(this, selectedAction);
        }
    }

    public interface OnActionSelectedListener {
        void onActionSelected(DialogFragment fragment, int act);
    }
}

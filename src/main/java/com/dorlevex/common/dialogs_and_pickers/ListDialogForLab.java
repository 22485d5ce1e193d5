/*
 * Shows the keys of a name-to-id map as a list dialog and passes the clicked name with its mapped
 * id to the listener directly from the click. Rows follow the map's insertion order, since a
 * LinkedHashMap iterates in that order.
 */
package com.dorlevex.common.dialogs_and_pickers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.LinkedHashMap;

public class ListDialogForLab extends DialogFragment {
    private LinkedHashMap<String, Integer> lab;
    private OnListDialogClickedListener listener;

    public static ListDialogForLab newInstance(OnListDialogClickedListener listener, LinkedHashMap<String, Integer> lab) {
        ListDialogForLab listDialogFragment = new ListDialogForLab();
        listDialogFragment.lab = lab;
        listDialogFragment.listener = listener;

        return listDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Names are copied in iteration order so a row index maps back to its key; with entries
        // A→3 and B→7, clicking row 1 gives ("B", 7).
        final String[] items = new String[lab.size()];
        int i = 0;
        for(String name : lab.keySet()) {
            items[i ++] = name;
        }

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Called when a row is clicked, which also closes the dialog; no state is kept
                // between the click and dismissal.
                String name = items[which];
                listener.onDialogClicked(name, lab.get(name));
            }
        });

        return builder.create();
    }

    public interface OnListDialogClickedListener {
        void onDialogClicked(String name, int id);
    }
}

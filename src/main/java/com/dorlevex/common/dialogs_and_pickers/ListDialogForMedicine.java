/*
 * Lists the comment of each MReminderDiary in a dialog and hands the clicked entry's item GUID and
 * comment to the listener as soon as a row is clicked.
 */
package com.dorlevex.common.dialogs_and_pickers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dorlevex.modell.local_storage.data.MReminderDiary;

import java.util.ArrayList;

public class ListDialogForMedicine extends DialogFragment {
    private ArrayList<MReminderDiary> diaries;
    private OnListDialogClickedListener listener;

    public static ListDialogForMedicine newInstance(OnListDialogClickedListener listener, ArrayList<MReminderDiary> diaries) {
        ListDialogForMedicine listDialogFragment = new ListDialogForMedicine();
        listDialogFragment.diaries = diaries;
        listDialogFragment.listener = listener;

        return listDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Labels are built in list order, so a click index reads back the same diary; row 2 gives
        // diaries.get(2).
        final String[] items = new String[diaries.size()];
        for(int i = 0; i < items.length; i ++) {
            items[i] = diaries.get(i).getComment();
        }

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sent straight from the click; clicking a row also closes the dialog.
                listener.onDialogClicked(diaries.get(which).getItemGuid(), diaries.get(which).getComment());
            }
        });

        return builder.create();
    }

    public interface OnListDialogClickedListener {
        void onDialogClicked(String itemGuid, String comment);
    }
}

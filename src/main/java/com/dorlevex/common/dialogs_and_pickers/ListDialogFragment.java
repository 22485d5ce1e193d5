package com.dorlevex.common.dialogs_and_pickers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

/**
 * Shows the items of a string-array resource. A click writes the chosen item into textView, and
 * its index in the list is reported after the dialog closes. One instance may be shown again.
 */
public class ListDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    OnListDialogClickedListener listener;
    TextView textView;
    private int items;

    private int selected = -1;

    public static ListDialogFragment newInstance(OnListDialogClickedListener listener, TextView textView, int items) {
        ListDialogFragment listDialogFragment = new ListDialogFragment();
        listDialogFragment.listener = listener;
        listDialogFragment.textView = textView;
        listDialogFragment.items = items;

        return listDialogFragment;
    }

    String[] getItems() {
        return getResources().getStringArray(items);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setItems(getItems(), this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        textView.setText(getItems()[which]);
        selected = which;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // -1 means the dialog closed without a pick. It is reset so that a later showing closed
        // without a pick reports nothing.
        if(selected != -1 && listener != null) {
            listener.onDialogClicked(selected, textView);
        }
        selected = -1;
    }

    /**
     * Ignored when already added, so a second call does not add the fragment again.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if(!isAdded()) {
            super.show(manager, tag);
        }
    }

    public interface OnListDialogClickedListener {
        void onDialogClicked(int index, TextView textView);
    }
}

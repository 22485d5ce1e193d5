/*
 * A list dialog of string resources that writes the picked string into a given TextView and, after
 * closing, reports the resource id and that view to a listener. newInstance resolves each id
 * through the parent fragment's activity into the adapter and keeps the ids in the same order, so
 * a row index maps to both its label and its id.
 */
package com.dorlevex.common.dialogs_and_pickers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LanguageDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private OnLanguageDialogClickedListener listener;
    private ArrayAdapter<String> adapter;
    private TextView textView;
    /**
     * Same order and length as the adapter rows.
     */
    private List<Integer> ids;

    /**
     * Index of the last row clicked, -1 until one is.
     */
    private int selected = -1;

    public static LanguageDialogFragment newInstance(Fragment parent, TextView textView, int[] items) {
        LanguageDialogFragment listDialogFragment = new LanguageDialogFragment();

        listDialogFragment.adapter = new ArrayAdapter<>(parent.getActivity(),
                android.R.layout.select_dialog_item);
        listDialogFragment.ids = new ArrayList<>();
        for(int i = 0; i < items.length; i ++) {
            listDialogFragment.adapter.add(parent.getActivity().getResources().getString(items[i]));
            listDialogFragment.ids.add(items[i]);
        }
        listDialogFragment.textView = textView;

        return listDialogFragment;
    }

    public void setOnDialogClickedListener(OnLanguageDialogClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setAdapter(adapter, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // setText with an int treats it as a string resource id, so the view shows the same label
        // as the clicked row.
        textView.setText(ids.get(which));
        selected = which;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The listener is cleared in onDetach, so a dismissal after detaching reports nothing.
        if(selected != -1 && listener != null) {
            listener.onDialogClicked(ids.get(selected), textView);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Keeps the same instance from being added twice.
        if(!isAdded()) {
            super.show(manager, tag);
        }
    }

    public interface OnLanguageDialogClickedListener {
        void onDialogClicked(int key, TextView t);
    }
}

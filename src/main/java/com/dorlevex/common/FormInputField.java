/*
 * Collapses a form row's input field while it is empty and unfocused, and opens it again when the
 * row is tapped or the field gets focus or text. After inflation it finds the field under the root
 * view's second child and saves that child's layout parameters. It then listens to the field's
 * focus, text and editor actions, and each of those events re-runs the same visibility check.
 */
package com.dorlevex.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FormInputField extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, TextView.OnEditorActionListener {
    private ViewGroup.LayoutParams layoutParams;
    private static List<TextView> fields = new ArrayList();
    TextView editText;
    private View secondRow;

    public FormInputField(Context context) {
        super(context);
    }

    public FormInputField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormInputField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setup();
        setClickable(true);
        getRootView().setOnClickListener(this);
        updateFieldVisibility();
    }

    private void setup() {
        ViewGroup root = (ViewGroup) getRootView();
        try {
            // The second child is used directly if it is a TextView; otherwise the cast throws and
            // the catch takes that row's first child as the field.
            secondRow = root.getChildAt(1);
            // The original parameters are kept so the collapsed row can be restored to its
            // inflated size.
            layoutParams = secondRow.getLayoutParams();
            editText = (TextView) secondRow;
            setupEditText(editText);
        } catch (Exception e) {
            ViewGroup mainLayout = (ViewGroup) secondRow;
            editText = (TextView) mainLayout.getChildAt(0);
            setupEditText(editText);
        }
    }

    private void setupEditText(TextView editText) {
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        editText.setSelectAllOnFocus(true);
    }

    private void updateFieldVisibility() {
        if (editText != null) {
            // Text is trimmed, so a field holding only spaces, e.g. "  ", still collapses when
            // focus leaves it.
            if (!editText.hasFocus() && editText.getText().toString().trim().length() == 0) {
                secondRow.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            } else {
                secondRow.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (editText != null) {
            secondRow.setLayoutParams(layoutParams);
            editText.requestFocus();
            // callOnClick fires the field's own click listener, such as the keyboard listener
            // KeyboardManager.start attaches to an EditText.
            editText.callOnClick();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateFieldVisibility();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateFieldVisibility();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        requestFocus(FOCUS_DOWN);
        // Returning false lets the field's default editor action still run after this layout is
        // asked to take focus downward.
        return false;
    }


}

/*
 * Shows one labelled text field with an optional unit, to be embedded in input screens. The title,
 * input type and unit are held in fields and written to the views in onResume. setTitle also
 * writes to the title view at once, so it needs the view to exist already. An empty field
 * collapses to zero size and hides its unit while it lacks focus, and it opens again when focus
 * arrives or text appears. Clicks on the whole fragment move focus into the field, while
 * registered listeners hear of clicks and of every finished text change.
 */
package com.dorlevex.quick_add.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlevex.R;
import com.dorlevex.common.KeyboardManager;

public class InputFragment extends Fragment implements View.OnClickListener,
		View.OnFocusChangeListener, TextWatcher, TextView.OnEditorActionListener {
	private static final boolean log = true;
	private static final String tag = "InputFragment";

	public interface TextChangeListener {
		void afterChanged(InputFragment inputField);
	}

	public interface OnClickListener {
		void onClick(InputFragment inputField);
	}

	private View view;
	private TextView editText;
	private TextView titleView;
	private TextView unitView;

	/**
	 * Defaults applied in onResume when setUp was not called.
	 */
	private String title = "";
	private int inputType = InputType.TYPE_CLASS_TEXT;
	private String unit = "";
	private ViewGroup.LayoutParams layoutParams;
	private boolean enabled = true;

	private OnClickListener ocListener;
	private TextChangeListener tcListener;

	public InputFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_input, container, false);

		editText = (TextView) view.findViewById(R.id.editText);
		titleView = (TextView) view.findViewById(R.id.title);
		unitView = (TextView) view.findViewById(R.id.unit);

		setupEditText(editText);

		// Saves the inflated size so the field can be restored after updateFieldVisibility shrinks
		// it to 0x0.
		layoutParams = editText.getLayoutParams();

		KeyboardManager.start(getActivity(), view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		titleView.setText(title);
		editText.setInputType(inputType);
		unitView.setText(unit);

		view.setClickable(true);
		view.setOnClickListener(this);

		// A disabled field cannot take focus, so it also needs its own click listener to report
		// taps.
		if (!enabled)
			editText.setOnClickListener(this);
	}

	public void callOnClick() {
		// This fires the text view's click listener first and then forces the soft keyboard open
		// for it.
		editText.callOnClick();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	public boolean notEmpty() {
		// Trimmed, so whitespace alone counts as empty: "  " gives false.
		String value = editText.getText().toString().trim();
		return value.length() > 0;
	}

	public String getText() {
		return editText.getText().toString();
	}

	/**
	 * TextView.setText(int) treats the value as a string resource id, not as a number to display.
	 */
	public void setText(int text) {
		editText.setText(text);
	}

	public void setText(String text) {
		editText.setText(text);
	}

	public void setText(double val) {
		// Double.toString may give scientific notation: 2.5 shows "2.5", but 10000000.0 shows
		// "1.0E7".
		editText.setText(Double.toString(val));
	}

	public void displayNonEditable() {
		titleView.setCompoundDrawables(null, null, null, null);
		view.findViewById(R.id.content).setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(
						R.color.input_field_not_editable)));
	}

	public void setTitle(int title) {
		// The resolved string is kept for onResume, while the view resolves the same id itself.
		this.title = getResources().getString(title);
		titleView.setText(title);
	}

	public void setTitle(String title) {
		this.title = title;
		titleView.setText(title);
	}

	private void setUnit(int unit) {
		this.unit = getResources().getString(unit);
	}

	/**
	 * Only the input type is stored for later, and the title is shown at once, so this must run
	 * after onCreateView.
	 */
	static public void setUp(InputFragment fragment, int title, int inputType) {
		fragment.setInputType(inputType);
		fragment.setTitle(title);
	}

	static public void setUp(InputFragment fragment, int title, int inputType,
			int unit) {
		setUp(fragment, title, inputType);
		fragment.setUnit(unit);
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	/**
	 * Requires onCreateView to have run, since editText is used directly.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		editText.setFocusableInTouchMode(enabled);
		editText.setFocusable(enabled);
		if (enabled && view != null)
			KeyboardManager.start(getActivity(), view);
	}

	private void setupEditText(TextView editText) {
		editText.setOnFocusChangeListener(this);
		editText.addTextChangedListener(this);
		editText.setOnEditorActionListener(this);

		editText.setSelectAllOnFocus(true);
	}

	/** Collapses the empty field when it has no focus. */
	private void updateFieldVisibility() {
		if (editText != null) {
			if (!editText.hasFocus()
					&& editText.getText().toString().trim().length() == 0) {
				// Zero width and height hide the field while keeping it in the layout, so a later
				// focus can open it again.
				editText.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
				unitView.setVisibility(View.GONE);
			} else {
				editText.setLayoutParams(layoutParams);
				unitView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void notifyOnClickListener() {
		if (ocListener != null)
			ocListener.onClick(this);
	}

	public void setOnClickListener(OnClickListener listener) {
		ocListener = listener;
	}

	private void notifyTextChangeListener() {
		if (tcListener != null)
			tcListener.afterChanged(this);
	}

	public void setTextChangeListener(TextChangeListener tcListener) {
		this.tcListener = tcListener;
	}

	/**
	 * Called both for the root view and, when disabled, for the text view.
	 */
	@Override
	public void onClick(View v) {
		notifyOnClickListener();

		if (enabled && editText != null) {
			editText.setLayoutParams(layoutParams);
			editText.requestFocus();
			
			// Skipping the text view's own click avoids it re-entering this method through
			// callOnClick.
			if(v != editText) {
			editText.callOnClick();
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus is what collapses an emptied field.
		updateFieldVisibility();
	}

	/** TextWatcher Implementation! */

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The field is resized before listeners are told, so they see the new layout state.
		updateFieldVisibility();
		notifyTextChangeListener();
	}

	/** End of TextWatcher Implementation! */

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Focus is moved off the text field by a downward search from the root view. Returning
		// false still lets the platform do its default handling of the action.
		view.requestFocus(View.FOCUS_DOWN);
		return false;
	}
}

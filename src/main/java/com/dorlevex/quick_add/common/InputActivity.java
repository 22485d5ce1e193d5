/*
 * Provides the shared behaviour of the edit screens, which supply save(), delete() and
 * isDataValid(). Its menu offers save, delete and back, and delete only appears when the launching
 * intent carries a "guid" extra. A delete asks for confirmation first; on OK it returns the
 * launch's "SELECTED_INDEX" as a RESULT_OK result and then calls delete(). Save goes through
 * saveIfValid(), so save() never runs on data that isDataValid() rejects.
 */
package com.dorlevex.quick_add.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;

import com.dorlevex.R;

public abstract class InputActivity extends ActionBarActivity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_delete:
			// Nothing is deleted here: the dialog's OK button does the work later, while Cancel
			// has no listener and only closes the dialog.
			new AlertDialog.Builder(this)
					.setTitle(R.string.delete)
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Bundle.getInt yields 0 when the extra is absent, so the
									// index sent back is then 0.
									Integer index = getIntent().getExtras()
											.getInt("SELECTED_INDEX");
									// The result is set before delete() runs, so it is already in
									// place whichever way delete() ends the screen.
									if (index != null)
										sendResult(index);

									delete();
								}
							}).create().show();

			break;
		case R.id.action_save:
			saveIfValid();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			// Unhandled items go to the superclass, and its return value is passed on to the
			// caller.
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The back arrow is set up again each time the menu is built.
		restoreActionBar(getSupportActionBar());

		getMenuInflater().inflate(R.menu.menu_input, menu);

		// Only existing entries (with a guid) can be deleted
		if (getIntent().getStringExtra("guid") == null) {
			menu.removeItem(R.id.action_delete);
		}

		return true;
	}

	/**
	 * Static so that other screens can give their own action bar the same back arrow.
	 */
	public static void restoreActionBar(ActionBar actionBar) {
		actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	private void sendResult(int index) {
		// The result copies the launching intent, so the caller gets back every original extra
		// with the index added.
		Intent intent = new Intent(getIntent());
		intent.putExtra("SELECTED_INDEX", index);
		setResult(RESULT_OK, intent);
	}

	/**
	 * The menu's save and the screens' own Save buttons: save() runs only on valid data.
	 */
	protected void saveIfValid() {
		if (isDataValid()) {
			save();
		}
	}

	public abstract void save();

	public abstract void delete();

	/**
	 * Checked by saveIfValid() before every save().
	 */
	public abstract boolean isDataValid();
}

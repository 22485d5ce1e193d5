/*
 * Base screen for sending a form to the server by email. Subclasses call up in onCreate, fill in
 * titles and labels, implement done() to check the inputs and start a CommChannel request, and
 * implement success(). The Done menu item and the Done button both lead to done(). The CommChannel
 * created here answers through update(), which closes the loading dialog that done() stores in
 * loading. On a response that is not an error, update() hides the Done item and calls success().
 */
package com.dorlevex.reports_help_center_and_settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.modell.cloud_storage.CommChannel;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.quick_add.common.InputFragment;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public abstract class EmailForm extends ActionBarActivity implements View.OnClickListener, Observer
{
	protected ProgressDialog loading;
	private MenuItem done;
	protected InputFragment email;
	protected TextView label;
	protected InputFragment subject;
	protected EditText message;
	protected CommChannel api;
	
	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
		
		// The observer is registered before any request can be made, so every reply reaches
		// update().
		api = new CommChannel();
		api.addObserver(this);
		
		setContentView(R.layout.activity_email_form);
		
		// Gives focus to the root view rather than to one of the inputs.
		findViewById(R.id.root).requestFocus();
		
		label = (TextView)findViewById(R.id.label);
		
		email = (InputFragment)this.getSupportFragmentManager().findFragmentById(R.id.email);
    	InputFragment.setUp(email, R.string.email_adress, InputType.TYPE_CLASS_TEXT);
    	email.setText(Storage.getEmail(this));
    	
    	subject = (InputFragment)this.getSupportFragmentManager().findFragmentById(R.id.subject);
    	message = (EditText)findViewById(R.id.message);
    	
    	InputFragment.setUp(subject, R.string.subject, InputType.TYPE_CLASS_TEXT);
    	
    	Button doneButton = (Button)findViewById(R.id.done);
    	doneButton.setOnClickListener(this);
    	
    	ChangeFonts.start(this, findViewById(R.id.root));
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean result;
    	
    	switch (item.getItemId())
    	{
    		case android.R.id.home:
    			this.onBackPressed();
    			
    			result = true;
    			
    			break;
    			
    		case R.id.done:
    			done();
    			
    			result = true;
    			
    			break;
    			
    		default:
    			result = super.onOptionsItemSelected(item);
    	}
    	
    	return result;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	restoreActionBar(getSupportActionBar());
    	
    	getMenuInflater().inflate(R.menu.menu_done, menu);
		 
		// Kept so that removeDone() can hide the item later. removeDone() therefore needs the
		// options menu to have been created first.
		done = menu.getItem(0);
		
        return true;
    }
    
    public void restoreActionBar(ActionBar ab)
    {
    	ab.setHomeAsUpIndicator(R.drawable.ic_action_back);
    	ab.setDisplayHomeAsUpEnabled(true);
    }
    
    protected void removeDone()
    {
    	done.setEnabled(false);
    	done.setVisible(false);
    }
    
    @Override
	public void onClick(View v)
	{
    	done();
	}
    	
    abstract public void done();
    
    abstract public void success();
	
	@Override
	public void update(Observable observable, Object data)
	{
		// The dialog is closed before the error check, so it goes away whether the request failed
		// or succeeded.
		MainActivity.finished(loading);
		
		// The observable must pass a JSONObject; any other type throws ClassCastException at this
		// cast.
		JSONObject response = (JSONObject)data;
		
		if (!MainActivity.isError(this, response))
		{
			removeDone();
			
			success();
		}
	}
}

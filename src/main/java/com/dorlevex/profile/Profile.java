/*
 * Lets the user view and edit a stored profile and its picture. Name, email, birth date, gender
 * and picture are loaded from Storage when the view is built, and typing in either name field
 * rebuilds the display name. Gender and birth date are saved locally as soon as their dialogs
 * return, while the Save menu item checks the email, writes the fields to Storage and sends them
 * through CommChannel. Picture actions change the view, the navigation drawer and Storage before
 * uploading or deleting on the server. CommChannel answers through update, which reads
 * currentState to decide whether a confirmation is shown.
 */
package com.dorlevex.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorlevex.MainActivity;
import com.dorlevex.R;
import com.dorlevex.analytics.AnalyticsApplication;
import com.dorlevex.analytics.MixPanel;
import com.dorlevex.common.KeyboardManager;
import com.dorlevex.common.appearance.ChangeFonts;
import com.dorlevex.common.appearance.RoundedImageView;
import com.dorlevex.common.dialogs_and_pickers.ActionDialogFragment;
import com.dorlevex.common.dialogs_and_pickers.ListDialogFragment;
import com.dorlevex.common.dialogs_and_pickers.YearDialogFragment;
import com.dorlevex.modell.app_logic.PictureResizer;
import com.dorlevex.modell.cloud_storage.CommChannel;
import com.dorlevex.modell.local_storage.Storage;
import com.dorlevex.quick_add.common.ViewPicture;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class Profile extends Fragment implements  View.OnClickListener, Observer, TextWatcher,
        ListDialogFragment.OnListDialogClickedListener, YearDialogFragment.OnListDialogClickedListener,
        ActionDialogFragment.OnActionSelectedListener{

    public static final int DEFAULT = 0;
    public static final int SAVING = 1;
    public static final int DELETING_PICTURE = 2;
    /**
     * Set to SAVING or DELETING_PICTURE just before each CommChannel request, so update can tell
     * which request answered. Only DELETING_PICTURE produces a message.
     */
    private int currentState = DEFAULT;
    /**
     * Keeps camera and gallery results apart in onActivityResult, although both go through the
     * same resize-and-save path.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 4378;
    public static final int REQUEST_GALLERY = 4489;
    private static final String tag = "Profile";
    private static final boolean log = true;

    private RoundedImageView profilePicture;
    /**
     * Created only in save(), so update may receive null or a dialog from an earlier save when it
     * answers a picture request.
     */
    private ProgressDialog loading;
    private CommChannel commChannel;
    private EditText firstName;
    private EditText lastName;
    private TextView email;
    private TextView birthDate;
    private TextView gender;
    private TextView displayName;

    /**
     * Built once per view with the gender TextView and reused on every tap of that field.
     */
    private ListDialogFragment genderSelection;

    private MainActivity activity;

    private Tracker mTracker;

    public static Profile newInstance(MainActivity activity){
        Profile fragment = new Profile();
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate rather than onCreateView, so each fragment instance has one channel
        // and one observer registration, even when its view is rebuilt.
        commChannel = new CommChannel();
        commChannel.addObserver(this);
        // Without this, onCreateOptionsMenu is never called and the Save item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile,container,false);
        Button logout = (Button) view.findViewById(R.id.logout);

        //GA
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();

        profilePicture = (RoundedImageView) view.findViewById(R.id.profile_picture);
        profilePicture.setOnClickListener(this);

        displayName = (TextView) view.findViewById(R.id.displayName);
        firstName = (EditText) view.findViewById(R.id.firstName);
        lastName = (EditText) view.findViewById(R.id.lastName);
        // Both name fields share this fragment as their TextWatcher, so editing either one
        // rebuilds the display name.
        firstName.addTextChangedListener(this);
        lastName.addTextChangedListener(this);

        email = (TextView) view.findViewById(R.id.email);
        birthDate = (TextView) view.findViewById(R.id.birthDate);
        birthDate.setOnClickListener(this);

        gender = (TextView) view.findViewById(R.id.gender);
        gender.setOnClickListener(this);
        // The dialog is given the gender TextView, and onDialogClicked later compares against it
        // by reference.
        genderSelection = ListDialogFragment.newInstance(this, gender, R.array.gender);

        Bitmap bitmap = Storage.getProfilePicture(getActivity());
        // Storage gives null when no picture is stored, which keeps the layout's default image.
        if(bitmap != null)
            profilePicture.setImageBitmap(bitmap);

        logout.setOnClickListener(this);
        KeyboardManager.start(getActivity(),view);

        ChangeFonts.start(getActivity(), view);

        // The watchers are attached before these setText calls, so afterTextChanged fires and
        // fills displayName from the stored names.
        firstName.setText(Storage.getFirstName(getActivity()));
        lastName.setText(Storage.getLastName(getActivity()));
        email.setText(Storage.getEmail(getActivity()));
        birthDate.setText(Storage.getBirthDate(getActivity()));
        // The stored index is used directly as a position in R.array.gender, so it must lie within
        // that array.
        gender.setText(getResources().getStringArray(R.array.gender)[Storage.getGenderIndex(getActivity())]);
        // Moves focus off the first-name field onto the root view after loading.
        firstName.clearFocus();
        view.requestFocus();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("Profile screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        MixPanel.screenEvent(getActivity(),"Profile screen");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save is handled here, and the item still goes to super, whose return value is passed
        // back.
        if(item.getItemId() == R.id.save){
            save();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replaces the field set by newInstance with the attached host, so the field is also set
        // when the system recreates the fragment. A host that is not a MainActivity throws
        // ClassCastException.
        this.activity = (MainActivity) activity;
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.profile_picture:
                // The chosen index comes back through onActionSelected, where positions 0 to 3 of
                // R.array.profile_picure mean view, take, gallery and delete.
                ActionDialogFragment.newInstance(this, R.array.profile_picure)
                        .show(getActivity().getSupportFragmentManager(),"");
                break;
            case R.id.birthDate:
                // The year dialog receives the birthDate view and reports back through
                // onDialogClicked.
                YearDialogFragment.newInstance(this,birthDate)
                        .show(getActivity().getSupportFragmentManager(), getString(R.string.birth_date));
                break;
            case R.id.gender:
                genderSelection.show(getActivity().getSupportFragmentManager(), getString(R.string.gender));
                break;
            case R.id.logout:
                activity.logout();
                break;
        }
    }

    @Override
    public void update(Observable observable, Object data) {

        // The loading dialog is dismissed before the error check, so it closes on failures too.
        MainActivity.finished(loading);

        JSONObject json = (JSONObject)data;
        // The cast requires CommChannel to deliver a JSONObject. When isError reports an error, no
        // confirmation follows.
        if(MainActivity.isError(getActivity(), json))
            return;

        // Responses to a profile save or a picture upload end without a message.
        if(currentState == DELETING_PICTURE){
            MainActivity.showMessage(getActivity(), R.string.picture_is_removed);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Joins the names with one space, so "Ana" and an empty last name give "Ana ".
        displayName.setText(firstName.getText().toString()+" "+lastName.getText().toString());
    }

    @Override
    public void onDialogClicked(int index, TextView textView) {
        // Both checks compare by reference against the views handed to the dialogs. The gender
        // index is persisted right away, without waiting for Save.
        if(textView == gender){
            Storage.setGenderIndex(getActivity(), index);
        }
        if(textView == birthDate){
            // Stores whatever text birthDate holds when the dialog calls back.
            Storage.setBirthDate(getActivity(), birthDate.getText().toString());
        }
    }

    private void save(){
        // The keyboard is hidden through the window token of the focused view, and this step is
        // skipped when nothing has focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // The email is the only field validated, and on failure nothing is stored or sent.
        if(!isEmail(email.getText().toString())){
            Toast.makeText(getActivity(), R.string.invalid_email, Toast.LENGTH_LONG).show();
        }else{
            loading = MainActivity.loading(getActivity(), getString(R.string.save));
            // Local storage is written before the request is sent, so these values stay changed
            // even if the server rejects them.
            Storage.setFirstName(getActivity(), firstName.getText().toString());
            Storage.setLastName(getActivity(), lastName.getText().toString());
            Storage.setEmail(getActivity(), email.getText().toString());
            Storage.setBirthDate(getActivity(), birthDate.getText().toString());
            currentState = SAVING;
            // Gender is read from Storage because onDialogClicked has already persisted it.
            commChannel.save(Storage.getToken(getActivity()), firstName.getText().toString(),
                    lastName.getText().toString(), email.getText().toString(),
                    birthDate.getText().toString(), Storage.getGenderIndex(getActivity()));
        }
    }

    protected static boolean isEmail(CharSequence email){
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onActionSelected(DialogFragment dialog, int action) {
        // Any index outside 0 to 3 is ignored.
        switch (action){
            case 0:
                viewPicture();
                break;
            case 1:
                takeapic();
                break;
            case 2:
                gallery();
                break;
            case 3:
                deletepic();
                break;
        }
    }

    private void viewPicture(){
        Intent i = new Intent(getActivity(), ViewPicture.class);
        // Passes the stored Bitmap itself as an extra. It is null when no picture is stored.
        i.putExtra("SELECTED_IMAGE", Storage.getProfilePicture(getActivity()));
        startActivity(i);
    }

    private void takeapic(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can capture an image, nothing is started and the user gets no feedback.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    private void gallery(){
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, REQUEST_GALLERY);
    }

    private void deletepic(){
        // The local copy, the view and the drawer are cleared before the server request, so they
        // stay cleared whatever the server answers.
        Storage.setProfilePicture(getActivity(),null);
        profilePicture.setImageResource(R.drawable.default_profile_picture);
        activity.getNavigationDrawer().getAdapter().setProfilePicture(null);
        // Set before the request so that update shows the "picture removed" message for this
        // reply.
        currentState = DELETING_PICTURE;
        commChannel.deleteProfilePicture(Storage.getToken(getActivity()));

    }

    private void savepic(Bitmap resizedbitmap){
        try {
            profilePicture.setImageBitmap(resizedbitmap);
            activity.getNavigationDrawer().getAdapter().setProfilePicture(resizedbitmap);
            // Must come before getProfilePictureFile, which supplies the upload with the file
            // stored here.
            Storage.setProfilePicture(getActivity(),resizedbitmap);
            currentState = SAVING;
            commChannel.saveProfilePicture(Storage.getToken(getActivity()),
                    Storage.getProfilePictureFile(getActivity()));
        } catch (Exception e) {
            // Exceptions are only logged, so any steps that ran before the failure stay applied.
            Log.e(tag,e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results, and any other request codes, are ignored. Only successful
        // camera or gallery results reach the resize-and-save path.
        if (resultCode == Activity.RESULT_OK &&
                (requestCode == REQUEST_GALLERY || requestCode == REQUEST_IMAGE_CAPTURE)) {
            savepic(PictureResizer.getPicture(getActivity(), data, true));
        }

    }



}

/*
 * Loads the signed-in user's details from the API, fills the form from the user store and saves
 * edits. Saving first checks every field; an unchanged mobile number sends the details straight to
 * the API, while a new one passes the built User to UpdateDetailsOtpActivity and closes this
 * screen. Both API calls run in background tasks whose results are handled on the main thread:
 * HTTP 200 counts as success, response code 2015 shows sessionDialog, and any other failure shows
 * the server's message. The profile image is reloaded in onResume so it follows changes made in
 * ProfileActivity.
 */
package za.co.elrora.android.vida.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.util.DialogUtils;
import za.co.elrora.android.vida.model.UserSessionStore;
import za.co.elrora.android.vida.model.dto.User;
import za.co.elrora.android.vida.model.dto.UserResponse;
import za.co.elrora.androidutils.DimensionUtils;
import za.co.elrora.androidutils.views.BottomButtonView;

/**
 * This activity is responsible for showing the current details and updating
 * or changing the details of user
 */
public class UpdateDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.update_details_activity);

        // The form stays empty until this fetch succeeds.
        new AsyncTask<String, Void, UserResponse>() {
            @Override
            protected UserResponse doInBackground(String... params) {
                return fetchUser(params);
            }

            @Override
            protected void onPostExecute(UserResponse userResponse) {
                this.handleUser(userResponse);
            }

            protected UserResponse fetchUser(String... params) {
                return getVidaApplication().getApiManager().getUserDetails();
            }

            protected void handleUser(UserResponse userResponse) {
                if (userResponse.response.httpCode == 200) {
                    // fillFields reads the user from the user store, not from this response.
                    fillFields();
                } else {	
                    if (userResponse.response.code == 2015) {
                        // The session dialog is skipped when the activity is finishing, since its
                        // window is going away.
                        if (!UpdateDetailsActivity.this.isFinishing())
                            sessionDialog.show();
                    } else {
                    	DialogUtils.showMessage(UpdateDetailsActivity.this, userResponse.response.message);
                    }
                }
            };
		}.execute();
        

		// Opens the profile screen with HAS_PROFILE set; onResume refreshes the image on return.
		findViewById(R.id.profile_include_wrapper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        Intent profileIntent = new Intent(UpdateDetailsActivity.this, ProfileActivity.class);
		        profileIntent.putExtra("HAS_PROFILE", true);
		        startActivity(profileIntent);
			}
		});

        final BottomButtonView buttonActions = (BottomButtonView) findViewById(R.id.update_details_action);
        buttonActions.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is built or sent unless every field passes; validateFields marks each
                // failing field.
                if (validateFields()) {
                	// Only the four form values are set here; user is final so the anonymous task
                	// below can capture it.
                	final User user = new User();
                    user.name = ((TextView) findViewById(R.id.register_step_1_fragment_first_name)).getText().toString();
                    user.surname = ((TextView) findViewById(R.id.register_step_1_fragment_last_name)).getText().toString();
                    user.email = ((TextView) findViewById(R.id.register_step_1_fragment_email)).getText().toString();
                    user.mobileNumber = ((TextView) findViewById(R.id.register_step_1_fragment_mobile_number)).getText().toString();

                    // An unchanged mobile number is saved directly; a new one needs OTP verification first
                    if (getVidaApplication().getUserStore().getUser().mobileNumber.equals(user.mobileNumber)) {
                        new AsyncTask<String, Void, UserResponse>() {
                            @Override
                            protected void onPreExecute() {
                            }

                            @Override
                            protected UserResponse doInBackground(String... params) {
                                return saveUser(params);
                            }

                            @Override
                            protected void onPostExecute(UserResponse userResponse) {
                                this.handleSave(userResponse);
                            }

                            protected UserResponse saveUser(String... params) {
                                return getVidaApplication().getApiManager().setUserDetails(user);
                            }

                            protected void handleSave(UserResponse userResponse) {
                                if (userResponse.response.httpCode == 200) {
	                                DialogUtils.showMessage(UpdateDetailsActivity.this, getString(R.string.details_updated));
	                                // Leaves the screen once the success message has been shown.
	                                onBackPressed();
                                } else {
                                    if (userResponse.response.code == 2015) {
                                        sessionDialog.show();
                                    } else {
                                    	DialogUtils.showMessage(UpdateDetailsActivity.this, userResponse.response.message);
                                    }
                                }
                            };
                        }.execute();
                    } else {
                        Intent updateDetailsOtpIntent = new Intent(UpdateDetailsActivity.this, UpdateDetailsOtpActivity.class);
                        // The unsaved User goes to the OTP screen as the User extra, and finish
                        // removes this screen from the back stack.
                        updateDetailsOtpIntent.putExtra("User", user);
                        startActivity(updateDetailsOtpIntent);
                        finish();
                    }
                }
            }
        });
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	UserSessionStore userStore = getVidaApplication().getUserStore();
    	// Runs on every resume, after onCreate and after returning from ProfileActivity, so the
    	// image shows the latest stored picture or the default avatar when there is none.
    	if(userStore.hasProfileImage()) {
    		((ImageView) findViewById(R.id.register_step_1_fragment_profile_image)).setImageBitmap(userStore.getProfileImage());
    	} else {
    		((ImageView) findViewById(R.id.register_step_1_fragment_profile_image)).setImageResource(R.drawable.img_profile_avatar_small);
    	}
    }

    private boolean validateFields() {
		EditText firstName = (EditText) findViewById(R.id.register_step_1_fragment_first_name);
		EditText surname = (EditText) findViewById(R.id.register_step_1_fragment_last_name);
		EditText email = (EditText) findViewById(R.id.register_step_1_fragment_email);
		EditText mobileNumber = (EditText) findViewById(R.id.register_step_1_fragment_mobile_number);

		// Errors from an earlier attempt are cleared first, so only current failures show.
		firstName.setError(null);
		surname.setError(null);
		email.setError(null);
		mobileNumber.setError(null);

		// Each check runs even after one fails, so every bad field is marked in one pass.
		boolean isValid = true;

		// A name must be non-empty and made wholly of ASCII letters, spaces and hyphens, so a
		// hyphenated name passes while one with an apostrophe, digit or accented letter fails.
		if ((firstName.getText().toString().isEmpty()) || !firstName.getText().toString().matches("[A-Za-z -]+")) {
			firstName.setError(getString(R.string.field_invalid));
			isValid = false;
		}
		
		if ((surname.getText().toString().isEmpty()) || !surname.getText().toString().matches("[A-Za-z -]+")) {
			surname.setError(getString(R.string.field_invalid));
			isValid = false;
		}

		if (email.getText().toString().isEmpty()) {
        	email.setError(getString(R.string.field_invalid));
			isValid = false;
		} else {
			// A non-empty email must also pass DimensionUtils.isValidEmail.
			if (!DimensionUtils.isValidEmail(email.getText().toString())) {
				email.setError(getString(R.string.field_invalid));
				isValid = false;
			}
		}

		// Only the length is checked: exactly 10 characters, whatever they are.
		if (mobileNumber.getText().toString().isEmpty() || mobileNumber.getText().toString().length() != 10) {
			mobileNumber.setError(getString(R.string.field_invalid));
			isValid = false;
		}

		return isValid;
	}
    
    private void fillFields() {
    	// Fills the form from the user cached in the user store.
    	User user = getVidaApplication().getUserStore().getUser();
    	((TextView) findViewById(R.id.register_step_1_fragment_first_name)).setText(user.name);
    	((TextView) findViewById(R.id.register_step_1_fragment_last_name)).setText(user.surname);
    	((TextView) findViewById(R.id.register_step_1_fragment_email)).setText(user.email);
    	((TextView) findViewById(R.id.register_step_1_fragment_mobile_number)).setText(user.mobileNumber);
	}
}

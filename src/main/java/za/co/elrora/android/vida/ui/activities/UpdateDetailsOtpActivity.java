/*
 * Confirms a change to the user's details with a one-time code before returning to the home
 * screen. The User from the launching intent is shared by every callback of an OtpFragment that
 * fills the whole window. When the fragment is ready, it triggers the first code request. Its
 * resend action repeats that request with progress and result messages, and an entered code is
 * sent for verification on a background thread. A successful verification shows a confirmation,
 * opens HomeActivity and closes this screen; any other result is reported inside the fragment.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.util.DialogUtils;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.GenericResponse;
import za.co.elrora.android.vida.model.dto.User;
import za.co.elrora.android.vida.model.dto.UserResponse;
import za.co.elrora.verification.fragments.OtpFragment;

public class UpdateDetailsOtpActivity extends Activity {
    /**
     * Kept as a field so the AsyncTask callbacks can show progress and messages on the same
     * fragment instance that onCreate adds to the window.
     */
    private OtpFragment otpFragment;
    /**
     * Built once with this activity as its context and dismissed in onDestroy, so its window does
     * not outlive the activity.
     */
    private AlertDialog expiredDialog;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        expiredDialog = getVidaApplication().createSessionExpiredDialog(this);
        // The launching intent must carry extras holding a User under the key "User". With no
        // extras at all this line throws, and a missing key leaves user null for every later
        // request.
        user = (User) getIntent().getExtras().getSerializable("User");

        otpFragment = new OtpFragment();
        Bundle bundle = new Bundle();
        // The HINT argument is put into the bundle before setArguments, and the fragment is only
        // attached at the end of onCreate, so it can read the hint when it builds its view.
        bundle.putString("HINT", getString(R.string.inf008));
        otpFragment.setArguments(bundle);
        otpFragment.setListener(new OtpFragment.OtpListener() {
            @Override
            public void onReady() {
                // The first request runs off the main thread with no onPreExecute or
                // onPostExecute, so its response is never read and nothing is shown while it runs.
                new AsyncTask<String, Void, GenericResponse>() {
                    @Override
                    protected GenericResponse doInBackground(String... params) {
                        return getVidaApplication().getApiManager().getUpdateDetailsOtp(user);
                    }
                }.execute();
            }

            @Override
            public void onResendRequested() {
                new AsyncTask<String, Void, GenericResponse>() {
                    @Override
                    protected GenericResponse doInBackground(String... params) {
                        GenericResponse res = getVidaApplication().getApiManager().getUpdateDetailsOtp(user);
                        return res;
                    }

                    @Override
                    protected void onPreExecute() {
                        // onPreExecute runs on the main thread before doInBackground starts, so
                        // the resending progress is already visible while the request is in
                        // flight.
                        otpFragment.showProgress(getString(R.string.resending_otp), R.style.OtpFragmentInfo_Network);
                    }

                    @Override
                    protected void onPostExecute(GenericResponse response) {
                        // Branch order matters: an httpCode of 200 wins, then a response code of
                        // 2015 opens the dialog from createSessionExpiredDialog instead of a
                        // fragment message, and anything else shows the server's message as an
                        // error. For example, httpCode 401 with code 2015 shows the dialog.
                        if (response.response.httpCode == 200) {
                            otpFragment.showMessage(getString(R.string.inf007), R.style.OtpFragmentInfo_Success);
                        } else if(response.response.code == 2015){
                            // A screen already left has no window to show the dialog on.
                            if (!isFinishing()) {
                                expiredDialog.show();
                            }
                        }else {
                            otpFragment.showMessage(response.response.message, R.style.OtpFragmentInfo_Error);
                        }
                    }
                }.execute();
            }

            // The entered code is a final parameter so the anonymous task can read it from its
            // background thread.
            @Override
            public void onCodeEntered(final String code) {
                new AsyncTask<String, Void, UserResponse>() {
                    @Override
                    protected void onPreExecute() {
                        otpFragment.showProgress(getString(R.string.verifying_otp), R.style.OtpFragmentInfo_Network);
                    }

                    @Override
                    protected UserResponse doInBackground(String... params) {
                        return getVidaApplication().getApiManager().setUserDetailsWithCode(user, code);
                    }

                    @Override
                    protected void onPostExecute(UserResponse response) {
                        // On success, finish() after startActivity removes this screen from the
                        // back stack, so pressing back from HomeActivity does not return to the
                        // code entry.
                        if (response.response.httpCode == 200) {
                            DialogUtils.showMessage(UpdateDetailsOtpActivity.this, getString(R.string.details_updated));
                            Intent intent = new Intent(UpdateDetailsOtpActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            otpFragment.showMessage(response.response.message, R.style.OtpFragmentInfo_Error);
                        }
                    }
                }.execute();
            }

            @Override
            public void onInvalidCode(TextView otp) {
                // The fragment reports a code it rejects here, and the error is set on that view
                // directly without contacting the server.
                otp.setError(getString(R.string.otp_error));
            }
        });
        // Added straight into android.R.id.content because this activity never calls
        // setContentView; the fragment is the whole screen.
        getFragmentManager().beginTransaction().add(android.R.id.content, otpFragment, "OtpFragment").commit();
    }

    /**
     * The cast holds only while the application's Application class is VidaApplication; every
     * network call here goes through it.
     */
    private VidaApplication getVidaApplication() {
        return (VidaApplication) getApplication();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from leaking if the activity is destroyed
        // while the dialog is showing.
        expiredDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate closes this screen, but the item is still passed to
        // super and super's result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}

/*
 * Runs a three-step sign-up: a details form, then a PIN, then the same PIN again. Each step is a
 * fragment in a fixed array that showStep swaps into one container. The pageIndex field tracks the
 * visible step and drives back navigation. The user field carries the details from step one into
 * the PIN steps and the server call. When the confirming PIN matches, a background task registers
 * the user, renames any temporary profile picture using the returned mobile number and opens
 * OtpActivity; a failed registration returns to the details form with the server's message.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import com.crash.reporting.CrashReporter;

import java.io.File;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.login.LoginInterface;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.User;
import za.co.elrora.android.vida.model.dto.UserResponse;
import za.co.elrora.android.vida.ui.fragments.RegisterStepOneFragment;
import za.co.elrora.androidutils.views.StepIndicator;
import za.co.elrora.verification.fragments.PinFragment;

public class RegisterActivity extends Activity {

    /**
     * The array index is the step number used by showStep, pageIndex and the step indicator: 0
     * details, 1 choose PIN, 2 confirm PIN. The same instances are reused on every visit, so
     * arguments set on them stay until replaced.
     */
    private final Fragment[] fragments = new Fragment[]{new RegisterStepOneFragment(), new PinFragment(), new PinFragment()};

    /**
     * Index of the step last shown. onBackPressed decrements it and uses it to index fragments, so
     * it must stay within 0 to 2.
     */
    private int pageIndex;

    /**
     * Set only when step one reports. Both PIN listeners dereference it, so they rely on step one
     * having run first.
     */
    private User user;

    private ProgressDialog progressDialog;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_activity);

        // Any profile picture left from an earlier attempt is deleted, so a later successful
        // registration cannot rename a stale image to the new user's number.
        File tempFile = new File(getFilesDir(), "/tmp_profile.jpg");

        if (tempFile.exists()) {
            tempFile.delete();
        }

        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        progressDialog.setMessage(getString(R.string.create_new_user));
        progressDialog.setCancelable(true);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Step one: user details, then move on to choosing a PIN
        ((RegisterStepOneFragment) fragments[0]).setListener(new RegisterStepOneFragment.RegisterListener() {
            @Override
            public void onRegister(final User user) {

                // Stored before moving on because the PIN listeners write and read this object's
                // password field.
                RegisterActivity.this.user = user;

                showStep(1, getString(R.string.pin_hint_1));

                ((StepIndicator) findViewById(R.id.register_step_view_indicator)).setCurrentIndicatorPosition(1);

            }
        });

        // Step two: choose a PIN, then move on to confirming it
        ((PinFragment) fragments[1]).setListener(new PinFragment.PinListener() {
            @Override
            public void onPinEntered(final String pin) {

                // The first PIN is kept in the password field, and step three compares against it.
                RegisterActivity.this.user.password = pin;

                showStep(2, getString(R.string.pin_hint_2));

                ((StepIndicator) findViewById(R.id.register_step_view_indicator)).setCurrentIndicatorPosition(2);

            }
        });

        // Step three: confirm the PIN and register the user
        ((PinFragment) fragments[2]).setListener(new PinFragment.PinListener() {
            @Override
            public void onPinEntered(final String pinValue) {

                // On a mismatch the flow goes back to choosing a PIN with an error hint instead of
                // the normal one. For example, 1234 followed by 4321 returns to step 1.
                if (RegisterActivity.this.user.password.equals(pinValue)) {

                    new AsyncTask() {
                        /**
                         * {@inheritDoc}
                         */
                        @Override
                        protected Object doInBackground(final Object[] params) {
                            // Runs off the main thread; the params array passed by execute is
                            // empty.
                            return register((String[]) params);
                        }

                        /**
                         * {@inheritDoc}
                         */
                        @Override
                        protected void onPostExecute(final Object result) {
                            handleResponse((UserResponse) result);
                        }

                        /**
                         * {@inheritDoc}
                         */
                        @Override
                        protected void onPreExecute() {
                            progressDialog.show();
                        }

                        /**
                         * Register the user with the server.
                         *
                         * @param params Not used.
                         * @return The response from the server.
                         */
                        protected UserResponse register(final String... params) {

                            // Sends the whole user object, including the PIN now held in password.
                            return ((VidaApplication) getApplication()).getApiManager().register(user);

                        }

                        /**
                         * Handle the response received from the server.
                         *
                         * @param response The response from the server.
                         */
                        protected void handleResponse(final UserResponse response) {

                            // Only exactly 200 counts as success; any other code, such as 201,
                            // takes the error branch.
                            if (response.response.httpCode == 200) {

                                File tempFile = new File(getFilesDir(), "/tmp_profile.jpg");

                                if (tempFile.exists()) {
                                    // A returned mobile number of 123 renames the file to
                                    // 123_profile.jpg in the app files directory.
                                    tempFile.renameTo(new File(getFilesDir(), String.format("/%s_profile.jpg", response.user.mobileNumber)));
                                }

                                Intent intent = new Intent(RegisterActivity.this, OtpActivity.class);

                                // By the match check above, this value equals the password already
                                // stored on the user passed to OtpActivity.
                                RegisterActivity.this.user.password = pinValue;

                                intent.putExtra("User", RegisterActivity.this.user);

                                CrashReporter.logEvent("Register");
                                startActivity(intent);
                                // After finish, Back from OtpActivity does not return to this
                                // registration flow.
                                finish();

                            } else {

                                progressDialog.dismiss();
                                // Returns to the details form so the user can correct the data
                                // that the server rejected.
                                goToStep(0);
                                ((StepIndicator) findViewById(R.id.register_step_view_indicator)).setCurrentIndicatorPosition(0);

                                RegisterStepOneFragment registerStepOneFragment = (RegisterStepOneFragment) RegisterActivity.this.fragments[0];
                                registerStepOneFragment.setErrorMessage(response.response.message);

                            }

                        }

                    }.execute(new String[0]);

                } else {

                    // The error string is passed as the hint for the PIN screen, so step 1 shows
                    // it in place of the usual prompt.
                    showStep(1, getString(R.string.err009));

                    ((StepIndicator) findViewById(R.id.register_step_view_indicator)).setCurrentIndicatorPosition(1);

                }

            }
        });

        getActionBar().setHomeButtonEnabled(true);

        // Starts on the details form with no hint.
        goToStep(0);

    }

    /**
     * Show the step.
     *
     * @param index The index of the step to show.
     * @param hint  The hint to pass to the step's fragment, or empty for none.
     */
    private void showStep(final int index, final String hint) {

        // Recorded before the swap so onBackPressed knows which step is visible.
        this.pageIndex = index;

        // An empty hint leaves the fragment's earlier arguments in place. Going back from step 2
        // therefore shows step 1 with whichever hint it last had.
        if (!hint.isEmpty()) {
            final Bundle args = new Bundle();
            args.putString(PinFragment.HINT_KEY, hint);

            fragments[index].setArguments(args);
        }

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.register_activity_fragment, fragments[index])
                .commitAllowingStateLoss();

    }

    /**
     * Show the step.
     *
     * @param index The index of the step to show.
     */
    private void goToStep(final int index) {

        // An empty hint means no arguments are set on the fragment.
        showStep(index, "");

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The Up button replaces registration with the login screen. The call still falls through
        // to the superclass result below.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, LogInActivity.class);
                intent.putExtra("LOGIN_INTERFACE", new LoginInterface());
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {

        // On step 1 or 2, Back moves one page down and updates the indicator. For example, from 2
        // it shows step 1 again.
        if (pageIndex != 0) {
            pageIndex--;
            goToStep(pageIndex);
            ((StepIndicator) findViewById(R.id.register_step_view_indicator)).setCurrentIndicatorPosition(pageIndex);
        } else {
            // On the details form, Back opens the login screen and logs the action.
            Intent intent = new Intent(this, LogInActivity.class);
            intent.putExtra("LOGIN_INTERFACE", new LoginInterface());
            CrashReporter.logAction("Register", "BackPressed");
            startActivity(intent);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {

        // Dismisses the dialog before teardown; after a successful registration, finish leads here
        // while the dialog is still showing.
        progressDialog.dismiss();

        super.onDestroy();

    }

}

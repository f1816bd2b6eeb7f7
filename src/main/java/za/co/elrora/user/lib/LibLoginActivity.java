/*
 * Runs a login screen that hands validation, sign-in, saving and navigation to a LoginFlow taken
 * from the launching intent. A click on the login action checks both fields, and only when both
 * pass does it run flow.login on a worker thread. While that runs, the form is locked and a second
 * task animates a "LOGGING IN" message, which turns into a slow-connection hint after five
 * seconds. When the login returns, the form is unlocked and the outcome is either saved and
 * reported or its error is shown. lockForm stores the button label that restoreForm puts back, so
 * each restore must follow a lock.
 */
package za.co.elrora.user.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import za.co.elrora.androidutils.DimensionUtils;
import za.co.elrora.user.lib.login.AuthOutcome;
import za.co.elrora.user.lib.login.LoginFlow;

public class LibLoginActivity extends Activity {

    /**
     * Set in onCreate before any handler is attached; every check, login and navigation target
     * comes from it.
     */
    private LoginFlow flow;

    /**
     * Login button label saved by lockForm for restoreForm; null until the first attempt.
     */
    private CharSequence buttonText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LibResources.LayoutIds.login_activity);

        // The intent must carry a LoginFlow under "LOGIN_INTERFACE"; with no extras getExtras
        // returns null and this throws, and a value of another type fails the cast.
        flow = (LoginFlow) this.getIntent().getExtras().getSerializable("LOGIN_INTERFACE");
        flow.attachContext(this);

        // The fields are looked up on each click, so the text read is whatever is typed at that
        // moment.
        this.findViewById(LibResources.WidgetIds.login_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin(
                        (EditText) findViewById(LibResources.WidgetIds.login_identifier),
                        (EditText) findViewById(LibResources.WidgetIds.login_password)
                );
            }
        });

        TextView forgotPassword = (TextView) findViewById(LibResources.WidgetIds.login_forgot_password_link);
        // When the flow turns this feature off, the link is removed from the layout and gets no
        // listener.
        if (flow.isForgotPasswordEnabled()) {
            forgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LibLoginActivity.this, flow.getForgotPasswordActivity()));
                    // finish closes this screen, so the new activity replaces it rather than
                    // stacking above it.
                    finish();
                }
            });
        } else {
            forgotPassword.setVisibility(View.GONE);
        }

        this.findViewById(LibResources.WidgetIds.login_register_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LibLoginActivity.this, flow.getRegisterActivity()));
                finish();
            }
        });
    }

    /**
     * Both fields are checked on every attempt, even after the first fails, so both errors can
     * show at once; the flow must return a non-null result for each.
     */
    public void attemptLogin(EditText eText_username, EditText eText_password) {
        boolean valid = true;

        // Clearing first removes a stale message from a field that now passes.
        eText_username.setError(null);
        ValidationResult result = flow.validateIdentifier(eText_username.getText().toString());
        if (result.successful == false) {
            eText_username.setError(result.error);
            valid = false;
        }

        eText_password.setError(null);
        result = flow.validatePassword(eText_password.getText().toString());
        if (result.successful == false) {
            eText_password.setError(result.error);
            valid = false;
        }

        // The login starts only if neither check set valid to false.
        if (valid == true) {
            performLogin(eText_username, eText_password);
        }
    }

    private void performLogin(EditText eText_username, EditText eText_password) {
        AsyncTask<String, Void, AuthOutcome> task = new AsyncTask<String, Void, AuthOutcome>() {
            @Override
            protected void onPreExecute() {
                // The window's token hides the keyboard whichever view, if any, holds focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                clearError();

                // Disables every input and link so a second attempt or a navigation cannot start
                // while the request runs.
                lockForm();
            }

            @Override
            protected AuthOutcome doInBackground(String... params) {
                return loginInBackground(params);
            }

            // Runs on the worker thread: it starts the message timer, blocks on flow.login, then
            // cancels the timer whatever the outcome.
            protected AuthOutcome loginInBackground(String... userDetails) {
                // Animates the info text while the login runs; once the given time has passed it suggests Wi-Fi
                AsyncTask<Long, Integer, String> numberOfDotsAsyncTask = new AsyncTask<Long, Integer, String>() {
                    @Override
                    protected String doInBackground(Long... params) {
                        return countDown(params);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        handleSlowLogin(s);
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        // A dot posted just before the login's cancel arrives after its result.
                        if (!isCancelled()) {
                            showProgress(values);
                        }
                    }

                    protected String countDown(Long... params) {
                        int progress = 0;
                        // params[0] is the start time and params[1] the duration, so with 5000 ms
                        // and a 300 ms sleep it publishes about 17 ticks, 0 to 16, before
                        // returning.
                        while (params[0] + params[1] > System.currentTimeMillis()) {
                            try {
                                publishProgress(progress++);
                                // cancel(true) interrupts this thread, so the sleep throws; an
                                // interrupt that lands during publishProgress leaves the flag set
                                // and the next sleep throws at once.
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // Cancelled once the login is over.
                                break;
                            }
                        }
                        // The result is ignored; returning only lets onPostExecute run when the
                        // time runs out.
                        return null;
                    }

                    protected void showProgress(Integer... values) {
                        StringBuilder dots = new StringBuilder();
                        // Cycles through zero to three dots, for example progress 5 gives 5 % 4 =
                        // 1 and shows "LOGGING IN.".
                        int dotCount = values[0] % 4;
                        for (int j = 0; j < dotCount; j++) {
                            dots.append(".");
                        }
                        showInfo("LOGGING IN" + dots.toString());
                    }

                    // A cancelled AsyncTask skips onPostExecute, so the hint appears only when the
                    // login outlasts the timer.
                    protected void handleSlowLogin(String s) {
                        showInfo("LOG IN IS TAKING LONG TRY SWITCHING TO WIFI.");
                    }
                };
                // The outer task runs on the serial executor and blocks in flow.login, so the
                // timer needs the thread pool to run alongside it instead of queueing behind it.
                numberOfDotsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, System.currentTimeMillis(), 5000L);

                AuthOutcome authOutcome = flow.login(userDetails[0], userDetails[1]);
                // Cancelling here, before the outer onPostExecute, stops further dots from
                // overwriting the result message.
                numberOfDotsAsyncTask.cancel(true);

                return authOutcome;
            }

            // restoreForm must come first: its clearError hides the shared message view, which
            // showError then shows again with the error.
            protected void handleResult(AuthOutcome authOutcome) {
                restoreForm();

                if (authOutcome.isSuccessful()) {
                    // The outcome is saved before listeners are told of the login.
                    flow.saveLogin(authOutcome);
                    flow.notifyLoggedIn(authOutcome);
                } else {
                    showError(authOutcome.getError());
                }
            }

            @Override
            protected void onPostExecute(AuthOutcome authOutcome) {
                handleResult(authOutcome);
            }
        };

        // Text is read here on the UI thread, username then password, matching params[0] and
        // params[1] in flow.login.
        task.execute(eText_username.getText().toString(), eText_password.getText().toString());
    }

    /**
     * Hides the shared message view; showError and showInfo make it visible again.
     */
    private void clearError() {
        View txtView_loginerror = findViewById(LibResources.WidgetIds.login_error);
        txtView_loginerror.setVisibility(View.GONE);
    }

    /**
     * Uses the same view as showInfo and differs only in the colour attribute, so whichever runs
     * last decides what is shown.
     */
    private void showError(String errorMessage) {
        TextView txtView_loginerror = (TextView) findViewById(LibResources.WidgetIds.login_error);

        txtView_loginerror.setVisibility(View.VISIBLE);

        int txtColour = DimensionUtils.getThemeColor(this, LibResources.AttrIds.error_color);
        txtView_loginerror.setTextColor(txtColour);
        txtView_loginerror.setText(errorMessage);
    }

    private void showInfo(String infoMessage) {
        TextView txtView_loginerror = (TextView) findViewById(LibResources.WidgetIds.login_error);

        txtView_loginerror.setVisibility(View.VISIBLE);

        int txtColour = DimensionUtils.getThemeColor(this, LibResources.AttrIds.info_color);
        txtView_loginerror.setTextColor(txtColour);
        txtView_loginerror.setText(infoMessage);
    }

    /**
     * Undoes each change lockForm made, in the same order, and hides the spinner.
     */
    private void restoreForm() {
        clearError();

        Button btn_login = (Button) findViewById(LibResources.WidgetIds.login_action);
        // Relies on buttonText having been set by an earlier lockForm.
        btn_login.setText(buttonText);
        btn_login.setEnabled(true);

        View pb_loginButton = findViewById(LibResources.WidgetIds.login_action_progress);
        pb_loginButton.setVisibility(View.GONE);

        View btn_register = findViewById(LibResources.WidgetIds.login_register_action);
        btn_register.setEnabled(true);

        View txtView_forgotPassword = findViewById(LibResources.WidgetIds.login_forgot_password_link);
        txtView_forgotPassword.setEnabled(true);

        View eText_username = findViewById(LibResources.WidgetIds.login_identifier);
        eText_username.setEnabled(true);

        View eText_password = findViewById(LibResources.WidgetIds.login_password);
        eText_password.setEnabled(true);
    }

    private void lockForm() {
        // Gives the same text as showProgress with three dots before the first tick arrives.
        showInfo("LOGGING IN...");

        //Lock Login button
        Button btn_loginButton = (Button) this.findViewById(LibResources.WidgetIds.login_action);
        buttonText = btn_loginButton.getText();
        // The label is blanked while the progress view is shown.
        btn_loginButton.setText("");
        btn_loginButton.setEnabled(false);

        //Show Spinner
        View pb_loginButton = this.findViewById(LibResources.WidgetIds.login_action_progress);
        pb_loginButton.setVisibility(View.VISIBLE);

        //Lock Register button
        View btn_registerButton = this.findViewById(LibResources.WidgetIds.login_register_action);
        btn_registerButton.setEnabled(false);

        //Lock forgot password button
        View txtView_forgotPassword = this.findViewById(LibResources.WidgetIds.login_forgot_password_link);
        txtView_forgotPassword.setEnabled(false);

        //Lock Username
        View eText_username = this.findViewById(LibResources.WidgetIds.login_identifier);
        eText_username.setEnabled(false);

        //Lock Password
        View eText_password = this.findViewById(LibResources.WidgetIds.login_password);
        eText_password.setEnabled(false);
    }

}

/*
 * Walks a user through resetting a PIN. The user enters an id, confirms removal of a stored card
 * if there is one, receives an OTP, types a new PIN twice, and then submits the OTP with that PIN
 * and logs in with it. Four fragments held in a fixed array are swapped into one container by
 * showFragment, and the listener on each fragment moves the flow to the next index. The fields
 * userId and newPin are shared by the listener callbacks and the background tasks, so userId is
 * set before requestOtp runs and newPin is set before the OTP can be submitted.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.login.LoginInterface;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.ChangePinResponse;
import za.co.elrora.android.vida.model.dto.PostPinOtp;
import za.co.elrora.android.vida.model.dto.UserSessionResponse;
import za.co.elrora.android.vida.services.DataService;
import za.co.elrora.android.vida.ui.fragments.ForgotPinFragment;
import za.co.elrora.verification.fragments.OtpFragment;
import za.co.elrora.verification.fragments.PinFragment;
import za.co.elrora.user.lib.LibLoginActivity;

public class ForgotPinActivity extends Activity {
    // 0: user id entry, 1: new PIN, 2: PIN confirmation, 3: OTP entry
    private final Fragment[] fragments = new Fragment[]{
            new ForgotPinFragment(),
            new PinFragment(),
            new PinFragment(),
            new OtpFragment()
    };

    /**
     * Built at the end of onCreate, before any user input can reach it. It is shown only when the
     * entered user already has a stored card, and onDestroy dismisses it.
     */
    private AlertDialog resetPinDialog;
    /**
     * Set by the reset request listener. It is then read by requestOtp, OTP resend, the reset
     * call, the follow-up login and removeCard.
     */
    private String userId;
    /**
     * Holds the first PIN entry. The confirmation is compared against it, and it is sent with the
     * OTP and then used to log in.
     */
    private String newPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pin_activity);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        ((ForgotPinFragment) fragments[0])
                .setListener(new ForgotPinFragment.ResetPinListener() {
                    @Override
                    public void onResetPinRequested(String userId) {
                        ForgotPinActivity.this.userId = userId;
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the keyboard for the focused view before the dialog or the
                        // progress state appears.
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        // With a stored card, the user must confirm first, because OK removes the
                        // card before the OTP request and Cancel returns to login.
                        if (getVidaApplication().getUserStore().hasCardForUser(ForgotPinActivity.this.userId)) {
                            resetPinDialog.show();
                        } else {
                            requestOtp();
                        }
                    }
                });

        ((PinFragment) fragments[1]).setListener(new PinFragment.PinListener() {
            @Override
            public void onPinEntered(String pin) {
                newPin = pin;
                // Index 2 is a second PinFragment instance, so the confirmation screen has its own
                // hint and its own listener.
                showFragment(2, getString(R.string.pin_hint_2));
            }
        });

        ((PinFragment) fragments[2]).setListener(new PinFragment.PinListener() {
            @Override
            public void onPinEntered(String pin) {
                // A mismatch goes back to index 1 with an error hint. For example, 1234 then 1243
                // restarts entry, and the next first entry overwrites newPin.
                if (pin.equals(newPin)) {
                    // Despite the name, this shows the OTP fragment at index 3, and only after
                    // both PIN entries match.
                    showSuccessFragment();
                } else {
                    showFragment(1, getString(R.string.enter_pin_error));
                }
            }
        });


        final OtpFragment otpFragment = (OtpFragment) fragments[3];
        Bundle args = new Bundle();
        // Set once here. Because showSuccessFragment passes an empty hint, showFragment leaves
        // these arguments in place.
        args.putString("HINT", getString(R.string.inf002));
        otpFragment.setArguments(args);
        otpFragment.setListener(new OtpFragment.OtpListener() {
            @Override
            public void onCodeEntered(final String code) {
                new AsyncTask<String, Void, ChangePinResponse>() {

                    @Override
                    protected ChangePinResponse doInBackground(String... strings) {
                        // Sends the id, the entered code and the new PIN in one call, off the main
                        // thread.
                        return getVidaApplication().getApiManager().resetPasswordWithOtp(userId, code, newPin);
                    }

                    @Override
                    protected void onPostExecute(ChangePinResponse response) {
                        // Only HTTP 200 counts as success. Any other status shows the server's
                        // message on the OTP screen.
                        if (response.response.httpCode == 200) {
                            // A chained second task, started only after the reset succeeds.
                            new AsyncTask<String, Void, UserSessionResponse>() {
                                @Override
                                protected UserSessionResponse doInBackground(String... params) {
                                    // Logs in with the PIN just set. If this login fails, its
                                    // message shows on the OTP screen.
                                    return getVidaApplication().getApiManager().loginWithPassword(userId, newPin);
                                }

                                @Override
                                protected void onPostExecute(UserSessionResponse response) {
                                    if (response.isSuccessful()) {
                                        // Starts DataService, then opens HomeActivity and
                                        // finishes, so pressing Back from home does not return to
                                        // this flow.
                                        Intent intent = new Intent(ForgotPinActivity.this, DataService.class);
                                        startService(intent);
                                        startActivity(new Intent(ForgotPinActivity.this, HomeActivity.class));
                                        finish();
                                    } else {
                                        ((OtpFragment) fragments[3]).showMessage(response.response.message, R.style.OtpFragmentInfo_Error);
                                    }
                                }
                            }.execute();
                        } else {
                            ((OtpFragment) fragments[3]).showMessage(response.response.message, R.style.OtpFragmentInfo_Error);
                        }

                    }

                    // Runs on the UI thread before the request and shows progress on the OTP
                    // screen.
                    @Override
                    protected void onPreExecute() {
                        ((OtpFragment) fragments[3]).showProgress(getString(R.string.verify), R.style.OtpFragmentInfo_Network);
                    }
                }.execute();
            }

            @Override
            public void onResendRequested() {
                new AsyncTask<String, Void, PostPinOtp>() {

                    @Override
                    protected PostPinOtp doInBackground(String... strings) {
                        // Uses the same call as requestOtp, but reports the result on the OTP
                        // screen rather than on the id screen.
                        return getVidaApplication().getApiManager().sendForgotPasswordOtp(userId);
                    }

                    @Override
                    protected void onPostExecute(PostPinOtp response) {
                        if (response.response.httpCode == 200) {
                            ((OtpFragment) fragments[3]).showMessage(getString(R.string.inf007), R.style.OtpFragmentInfo_Success);
                        } else {
                            ((OtpFragment) fragments[3]).showMessage(response.response.message, R.style.OtpFragmentInfo_Error);
                        }

                    }

                    @Override
                    protected void onPreExecute() {
                        ((OtpFragment) fragments[3]).showProgress(getString(R.string.resending_otp), R.style.OtpFragmentInfo_Network);
                    }
                }.execute();
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onInvalidCode(TextView codeTextView) {
                // Puts error text on the code field itself.
                codeTextView.setError(getString(R.string.otp_error));
            }
        });

        // Starts at index 0. The hint is non-empty, so it is stored as that fragment's arguments
        // under PinFragment.HINT_KEY.
        showFragment(0, "reset Pin Fragment");
        resetPinDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.reset_pin)
                .setMessage(R.string.reset_pin_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK deletes the stored card for this userId, then continues with the OTP
                        // request.
                        getVidaApplication().getUserStore().removeCard(userId);
                        requestOtp();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves the flow for the login screen.
                        showLoginScreen();
                        finish();
                    }
                }).create();
    }

    /**
     * Marks the id screen as resetting and requests an OTP for userId. On 200 it moves to the
     * first PIN entry; otherwise it shows the message on the id screen. showIdle runs in both
     * cases.
     */
    private void requestOtp() {
        new AsyncTask<String, Void, PostPinOtp>() {
            @Override
            protected PostPinOtp doInBackground(String... params) {
                return getVidaApplication().getApiManager().sendForgotPasswordOtp(userId);
            }

            @Override
            protected void onPostExecute(PostPinOtp response) {
                ((ForgotPinFragment) fragments[0]).showIdle();
                if (response.response.httpCode == 200) {
                    showFragment(1, getString(R.string.pin_hint_1));
                } else {
                    ((ForgotPinFragment) fragments[0]).showError(response.response.message);
                }
            }

            @Override
            protected void onPreExecute() {
                ((ForgotPinFragment) fragments[0]).showResetting();
            }
        }.execute();
    }

    private VidaApplication getVidaApplication() {
        return (VidaApplication) getApplication();
    }

    /**
     * Replaces the container's content with fragments[pos]. Only a non-empty hint replaces that
     * fragment's arguments.
     */
    void showFragment(int pos, String hint) {
        if (!hint.isEmpty()) {
            Bundle args = new Bundle();
            args.putString(PinFragment.HINT_KEY, hint);
            fragments[pos].setArguments(args);
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.reset_pin_fragment, fragments[pos]).commit();
    }

    private void showSuccessFragment() {
        // An empty hint keeps the OTP arguments set in onCreate.
        showFragment(3, "");
    }

    @Override
    public void onBackPressed() {
        // Opens login before the default handling finishes this activity.
        showLoginScreen();
        super.onBackPressed();
    }

    private void showLoginScreen() {
        Intent intent = new Intent(this, LibLoginActivity.class);
        intent.putExtra("LOGIN_INTERFACE", new LoginInterface());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button behaves like Cancel: it opens login, finishes, and consumes the event.
        if (item.getItemId() == android.R.id.home) {
            showLoginScreen();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog so it does not outlive its window.
        resetPinDialog.dismiss();
        super.onDestroy();
    }
}

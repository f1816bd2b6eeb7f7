/*
 * Changes the user's PIN over three screens: current PIN, new PIN, and confirmation of the new
 * PIN. Each screen is a PinFragment whose listener saves the PIN it received into pinValues and
 * shows the next screen. The step counter tracks which screen is showing, so Back moves one screen
 * back. Once the confirmation matches, an AsyncTask sends the current and new PIN through the
 * tracker helper and reacts to the HTTP code on the UI thread.
 */
package za.co.elrora.android.vida.ui.activities;

import android.os.AsyncTask;
import android.os.Bundle;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.util.DialogUtils;
import za.co.elrora.android.vida.model.dto.ChangePinResponse;
import za.co.elrora.verification.fragments.PinFragment;

public class ChangePinActivity extends BaseActivity {
    /**
     * Three instances are made once and reused, so an error hint is shown by calling setArguments
     * again on the same instance.
     */
    private final PinFragment pinFragments[] = {new PinFragment(), new PinFragment(), new PinFragment()};
    /**
     * Index 0 holds the current PIN, 1 the new PIN and 2 the confirmation.
     */
    private final String pinValues[] = new String[3];
    /**
     * Runs from 1 to 3 and should match the screen shown, as onBackPressed relies on it.
     */
    private int step = 1;


    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Current PIN
        Bundle args0 = new Bundle();
        args0.putString(PinFragment.HINT_KEY, getString(R.string.pin_hint_3));
        pinFragments[0].setArguments(args0);
        pinFragments[0].setListener(new PinFragment.PinListener() {
            @Override
            public void onPinEntered(String pin) {
                pinValues[0] = pin;
                step = 2;
                getFragmentManager().beginTransaction().replace(R.id.content_frame, pinFragments[1], "0").commit();
            }
        });

        // New PIN
        Bundle args1 = new Bundle();
        args1.putString(PinFragment.HINT_KEY, getString(R.string.pin_hint_1));
        pinFragments[1].setArguments(args1);
        pinFragments[1].setListener(new PinFragment.PinListener() {
            @Override
            public void onPinEntered(String pin) {
                pinValues[1] = pin;
                step = 3;
                getFragmentManager().beginTransaction().replace(R.id.content_frame, pinFragments[2], "0").commit();
            }
        });

        // confirm new PIN
        Bundle args2 = new Bundle();
        args2.putString(PinFragment.HINT_KEY, getString(R.string.pin_hint_2));
        pinFragments[2].setArguments(args2);
        pinFragments[2].setListener(new PinFragment.PinListener() {
            @Override
            public void onPinEntered(String pin) {
                pinValues[2] = pin;

                // Only the new PIN and its confirmation are compared; the current PIN goes to the
                // server unchecked.
                if (pinValues[1].equals(pinValues[2])) {
                    // send the PIN change to the server
                    new AsyncTask<String, Void, ChangePinResponse>(){
                        @Override
                        protected ChangePinResponse doInBackground(String... pins) {
                            return changePin(pins);
                        }

                        @Override
                        protected void onPostExecute(ChangePinResponse response) {
                            showResult(response);
                        }

                        protected ChangePinResponse changePin(String... pins) {
                            return getVidaApplication().getApiManager().resetPassword(pinValues[0], pinValues[1]);
                        }

                        protected void showResult(ChangePinResponse response){
                            // 200 means success: a message is shown and the activity closes. Any
                            // code other than 200 or 401 shows the server message and returns to
                            // the first screen.
                            switch (response.response.httpCode) {
                                case 200:
                                    DialogUtils.showMessage(ChangePinActivity.this, getString(R.string.inf003b));
                                    finish();
                                    return;
                                case 401:
                                    // Code 2015 shows sessionDialog, then breaks out of the
                                    // switch, so the server message is also shown and the first
                                    // screen is put back.
                                    if (response.response.code == 2015) {
                                        sessionDialog.show();
                                        break;
                                    }
                                    // Any other 401 is taken as a wrong current PIN: the first
                                    // screen comes back with the error hint.
                                    Bundle args = new Bundle();
                                    args.putString(PinFragment.HINT_KEY, getString(R.string.pin_hint_3_error));
                                    pinFragments[0].setArguments(args);
                                    step = 1;
                                    getFragmentManager().beginTransaction().replace(R.id.content_frame, pinFragments[0], "0").commit();
                                    return;
                                default:
                                    break;
                            }
                            DialogUtils.showMessage(ChangePinActivity.this, response.response.message);
                            step = 1;
                            getFragmentManager().beginTransaction().replace(R.id.content_frame, pinFragments[0], "0").commit();
                        }
                    }.execute();

                } else {
                    // On a mismatch, e.g. "1234" then "1243", the new PIN screen is shown again
                    // with the err009 hint, and both entries are asked for again.
                    Bundle args = new Bundle();
                    args.putString(PinFragment.HINT_KEY, getString(R.string.err009));
                    pinFragments[1].setArguments(args);
                    step = 2;
                    getFragmentManager().beginTransaction().replace(R.id.content_frame, pinFragments[1], "0").commit();
                }
            }
        });

        getFragmentManager().beginTransaction().replace(R.id.content_frame, pinFragments[0], "0").commit();
    }

    @Override
    public void onBackPressed() {
        // Example: on the confirm screen (step 3), Back shows the new PIN screen and step drops to
        // 2. At step 1 the activity's normal back handling runs.
        if (step == 1) {
            super.onBackPressed();
        } else if (step == 2) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, pinFragments[0], "0").commit();
        } else if (step == 3) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, pinFragments[1], "0").commit();
        }

        // Runs after every branch, including step 1 when the activity is closing.
        step--;
    }
}

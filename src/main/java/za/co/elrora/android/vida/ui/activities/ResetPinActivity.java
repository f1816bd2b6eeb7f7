/*
 * Changes the user's PIN through two PIN-entry screens: the first captures a new PIN and the
 * second must repeat it. A matching pair triggers a background change-pin request, and the HTTP
 * code of the reply decides what happens next. A 200 goes home. A 401 with code 2015 shows the
 * inherited sessionDialog. Other failures return to the first screen. Both fragments are created
 * once and swapped into content_frame, and the pin field carries the first entry to the comparison
 * and the request.
 */
package za.co.elrora.android.vida.ui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.util.DialogUtils;
import za.co.elrora.android.vida.model.dto.ChangePinResponse;
import za.co.elrora.verification.fragments.PinFragment;

public class ResetPinActivity extends BaseActivity {

    /**
     * Index 0 captures the new PIN and index 1 confirms it. The error paths reuse index 0 with a
     * different hint.
     */
    private final PinFragment[] fragments = new PinFragment[]{new PinFragment(), new PinFragment()};

    /**
     * Set by the first screen and read by both the confirmation check and the server call. It is
     * null until the first entry.
     */
    private String pin;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Initialize the first PinFragment
        final Bundle pinFragment1Args = new Bundle();
        pinFragment1Args.putString(PinFragment.HINT_KEY, getString(R.string.pin_hint_1));

        final PinFragment fragment1 = fragments[0];
        fragment1.setArguments(pinFragment1Args);

        fragment1.setListener(new PinFragment.PinListener() {
            @Override
            public void onPinEntered(final String newPin) {

                pin = newPin;

                // Replace keeps a single PIN screen in the container; tag "1" marks the
                // confirmation screen.
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, fragments[1], "1")
                        .commit();
            }
        });

        // Initialize the second PinFragment
        final Bundle pinFragment2Args = new Bundle();
        pinFragment2Args.putString(PinFragment.HINT_KEY, getString(R.string.pin_hint_2));

        final PinFragment fragment2 = fragments[1];
        fragment2.setArguments(pinFragment2Args);

        fragment2.setListener(new PinFragment.PinListener() {
            @Override
            public void onPinEntered(final String newPin) {

                // A mismatch restarts at the first screen with an error hint.
                if (pin.equals(newPin)) {

                    new AsyncTask() {
                        /**
                         * {@inheritDoc}
                         */
                        @Override
                        protected Object doInBackground(final Object[] params) {
                            return performChangePin((String[]) params);
                        }

                        /**
                         * {@inheritDoc}
                         */
                        @Override
                        protected void onPostExecute(final Object result) {
                            handleResponse((ChangePinResponse) result);
                        }

                        /**
                         * Perform change pin with the server.
                         *
                         * @param params Not used.
                         * @return The response from the server.
                         */
                        protected ChangePinResponse performChangePin(final String... params) {

                            // Sends the PIN from the first screen, which equals the confirmed
                            // entry at this point.
                            return getVidaApplication().getApiManager().resetPasswordInApp(pin);

                        }

                        /**
                         * Handle the response received from the server.
                         *
                         * @param response The response from the server.
                         */
                        protected void handleResponse(final ChangePinResponse response) {

                            switch (response.response.httpCode) {

                                case 200:
                                    DialogUtils.showMessage(ResetPinActivity.this, getString(R.string.inf003b));
                                    startActivity(new Intent(ResetPinActivity.this, HomeActivity.class));
                                    finish();
                                    // The return skips the generic failure handling after the
                                    // switch.
                                    return;

                                case 401:
                                    // For code 2015, break leaves only the switch. The session
                                    // dialog is followed by the generic message and the return to
                                    // the first screen below.
                                    if (response.response.code == 2015) {
                                        sessionDialog.show();
                                        break;
                                    } else {
                                        final Bundle pinFragment3Args = new Bundle();
                                        pinFragment3Args.putString(PinFragment.HINT_KEY, getString(R.string.pin_hint_3_error));

                                        // Any other 401 resets the first screen with its own hint,
                                        // replacing arguments set earlier.
                                        fragments[0].setArguments(pinFragment3Args);

                                        getFragmentManager()
                                                .beginTransaction()
                                                .replace(R.id.content_frame, fragments[0], "0")
                                                .commit();
                                    }
                                    return;

                                default:
                                    break;

                            }

                            // Reached for codes other than 200 and 401, and for the 2015 case. It
                            // shows the server message and returns to the first screen without
                            // changing its hint.
                            DialogUtils.showMessage(ResetPinActivity.this, response.response.message);

                            getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.content_frame, fragments[0], "0")
                                    .commit();

                        }

                    }.execute(new String[0]);

                } else {

                    // The error hint replaces the first screen's arguments, so the user starts
                    // over by choosing a new PIN.
                    final Bundle pinFragment4Args = new Bundle();

                    pinFragment4Args.putString(PinFragment.HINT_KEY, getString(R.string.err009));

                    fragments[0].setArguments(pinFragment4Args);

                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame, fragments[0], "0")
                            .commit();

                }

            }
        });

        // The first screen, with its normal hint, is shown at start.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragments[0], "0")
                .commit();

    }

}

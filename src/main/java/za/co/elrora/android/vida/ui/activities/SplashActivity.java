/*
 * Shows a progress indicator while fetching the session in the background, keeping the splash up
 * for at least one second, then picks the next screen. A user who is not logged in according to
 * the user store goes to the walk-through, or to login once the walk-through has been seen. A
 * logged-in user with a 200 session response goes home, and DataService is started. Any other
 * result, including a null response, goes to login.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.crash.reporting.CrashReporter;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.login.LoginInterface;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.UserSessionResponse;
import za.co.elrora.android.vida.services.DataService;
import za.co.elrora.android.vida.util.ErrorLogger;

public class SplashActivity extends Activity {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_activity);

        CrashReporter.initSession(this, getString(R.string.mint_id));

        new AsyncTask() {
            /**
             * {@inheritDoc}
             */
            @Override
            protected Object doInBackground(final Object[] params) {
                return loadSession((String[]) params);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected void onPostExecute(final Object result) {
                handleSession((UserSessionResponse) result);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected void onPreExecute() {
                findViewById(R.id.splash_progress).setVisibility(View.VISIBLE);
            }

            /**
             * Load the session from the server, taking at least one second.
             *
             * @param params Not used.
             * @return The response from the server.
             */
            protected UserSessionResponse loadSession(final String... params) {

                // The timestamp is taken before the request, so the one-second minimum includes
                // the request time. A 300 ms fetch is followed by about 700 ms of waiting, and a
                // 1500 ms fetch by none.
                final long requestTime = System.currentTimeMillis();

                final UserSessionResponse userSessionResponse = getVidaApplication().getApiManager().loginWithSession();

                while (requestTime + 1000 > System.currentTimeMillis()) {
                    try {
                        // Polls in 100 ms steps. An interrupt is logged and the loop carries on
                        // until the second has passed.
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        ErrorLogger.log(SplashActivity.this, "SplashActivity", ex.getMessage(), ex);
                    }
                }

                return userSessionResponse;

            }

            /**
             * Handle the session response received from the server.
             *
             * @param response The response from the server.
             */
            protected void handleSession(final UserSessionResponse response) {

                findViewById(R.id.splash_progress).setVisibility(View.GONE);

                Intent intent;

                // Login state is checked first, so the session response is ignored for a
                // logged-out user.
                if (!getVidaApplication().getUserStore().hasUserSession()) {
                    if (getVidaApplication().getUserStore().hasSeenWalkThrough()) {
                        intent = new Intent(SplashActivity.this, LogInActivity.class);
                        intent.putExtra("LOGIN_INTERFACE", new LoginInterface());
                    } else {
                        intent = new Intent(SplashActivity.this, WalkThroughActivity.class);
                    }
                } else {

                    // The null check comes first because response.response is dereferenced; a null
                    // response goes to login.
                    if (response != null && response.response.httpCode == 200) {
                        intent = new Intent(SplashActivity.this, HomeActivity.class);
                        startService(new Intent(SplashActivity.this, DataService.class));
                    } else {
                        intent = new Intent(SplashActivity.this, LogInActivity.class);
                        intent.putExtra("LOGIN_INTERFACE", new LoginInterface());
                    }
                }

                startActivity(intent);
                // After finish, the splash is not on the back stack.
                finish();

            }

        }.execute(new String[0]);

    }

    /**
     * @return The VidaApplication
     */
    private VidaApplication getVidaApplication() {

        return (VidaApplication) getApplication();

    }

}

/*
 * Checks start-up routing: a fresh install shows the walk-through, and its button opens login. A
 * later launch skips the walk-through and goes straight to login, where signing in reaches Home.
 */
package za.co.elrora.android.vida;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import za.co.elrora.android.vida.ui.activities.HomeActivity;
import za.co.elrora.android.vida.ui.activities.LogInActivity;
import za.co.elrora.android.vida.ui.activities.WalkThroughActivity;

public class StartTest extends AppDriver {

    @Test
    public void freshInstallShowsWalkThroughWhoseButtonOpensLoginAndALaterLaunchOpensLoginAtOnce() throws Exception {
        launch();
        Activity walkThrough = next();
        assertTrue(walkThrough instanceof WalkThroughActivity);

        tapBar(walkThrough, R.id.walk_through_fragment_action, true);
        assertTrue(next() instanceof LogInActivity);
        assertTrue(walkThrough.isFinishing());

        registerOnServer("0821100001", "1357", "Thandi");
        // The walk-through has already been passed once, so this launch opens login without it.
        launch();
        Activity login = next();
        assertTrue(login instanceof LogInActivity);
        submitLogin(login, "0821100001", "1357");
        assertTrue(next() instanceof HomeActivity);
    }
}

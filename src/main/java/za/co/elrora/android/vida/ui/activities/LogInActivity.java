/*
 * Reuses the library login screen but turns off long-press on the identifier and password fields,
 * which stops the long-press text menu there.
 */
package za.co.elrora.android.vida.ui.activities;

import android.os.Bundle;

import za.co.elrora.android.vida.R;
import za.co.elrora.user.lib.LibLoginActivity;

public class LogInActivity extends LibLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.login_identifier).setLongClickable(false);
        findViewById(R.id.login_password).setLongClickable(false);
    }
}

/*
 * Shows the contact-us layout; the left button in its bottom bar acts like the back key.
 */
package za.co.elrora.android.vida.ui.activities;

import android.os.Bundle;
import android.view.View;

import za.co.elrora.android.vida.R;
import za.co.elrora.androidutils.views.BottomButtonView;

public class ContactUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.contact_us_activity);

        ((BottomButtonView) findViewById(R.id.contact_us_action)).setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button goes through onBackPressed, so it follows the same path as the
                // hardware back key.
                onBackPressed();
            }
        });

    }
}

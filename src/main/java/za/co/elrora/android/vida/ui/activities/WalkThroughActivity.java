/*
 * Shows a two-page introduction in a FragmentSlider and records it as seen in the user store as
 * soon as it opens. When launched with the "in_app" extra, the bottom button only closes the
 * screen. Otherwise it first opens LogInActivity, carrying a LoginInterface.
 */
package za.co.elrora.android.vida.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.login.LoginInterface;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.ui.fragments.WalkThroughFirstFragment;
import za.co.elrora.android.vida.ui.fragments.WalkThroughSecondFragment;
import za.co.elrora.androidutils.views.BottomButtonView;
import za.co.elrora.androidutils.views.FragmentSlider;

public class WalkThroughActivity extends FragmentActivity {
    /**
     * The pages are created once per activity instance and returned by index, so the slider always
     * gets the same two fragment objects.
     */
    private final Fragment[]  pages = new Fragment[] {
            new WalkThroughFirstFragment(), new WalkThroughSecondFragment()
    };
    private final LoginInterface loginInterface = new LoginInterface();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walkthrough_activity);

        ((VidaApplication) getApplication()).getUserStore().setWalkThroughSeen();

        // The label changes only when in_app is true, while the button handler checks only that
        // the extra exists. An in_app of false therefore keeps the default label but still skips
        // the login screen.
        if(getIntent().hasExtra("in_app") && getIntent().getExtras().getBoolean("in_app", false)) {
            ((BottomButtonView) findViewById(R.id.walk_through_fragment_action)).setLeftButtonText(getString(R.string.got_it));
        }
        ((FragmentSlider) findViewById(R.id.walk_through_fragment_slider)).setFragmentSliderAdapter(new FragmentSlider.FragmentSliderAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return pages[i];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });

        ((BottomButtonView) findViewById(R.id.walk_through_fragment_action)).setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first-run path opens the login screen before finishing. Both paths finish,
                // so this screen never stays on the back stack.
                if(!getIntent().hasExtra("in_app")) {
                    Intent loginIntent = new Intent(WalkThroughActivity.this, LogInActivity.class);
                    loginIntent.putExtra("LOGIN_INTERFACE", loginInterface);
                    startActivity(loginIntent);
                }
                finish();
            }
        });
    }
}

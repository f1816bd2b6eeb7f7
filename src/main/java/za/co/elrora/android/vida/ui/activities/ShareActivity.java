/*
 * The drawer's "tell a friend" screen: its button shares an invitation to the app through any app
 * that sends text, chosen by the user.
 */
package za.co.elrora.android.vida.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import za.co.elrora.android.vida.R;
import za.co.elrora.androidutils.views.BottomButtonView;

public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.share_activity);

        ((BottomButtonView) findViewById(R.id.share_activity_action)).setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
                startActivity(Intent.createChooser(intent, getString(R.string.tell_a_friend)));
            }
        });
    }
}

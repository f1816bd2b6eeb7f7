/*
 * Hosts an ImageEditView on the image named by the launching intent's "image_path" extra and
 * returns the chosen circular crop to the caller. Save returns RESULT_OK with the bitmap under the
 * "image" extra, cancel returns RESULT_CANCELED, and both then finish.
 */
package za.co.elrora.profileutils.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ImageEditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.image_edit_activity);
        ((ImageEditView) findViewById(ResourceIds.Id.image_edit_view)).setImagePath(getIntent().getStringExtra("image_path"));
        findViewById(ResourceIds.Id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The view is looked up again at click time; getProfilePicture also stops the
                // view's draw loop, so the screen no longer updates after this.
                intent.putExtra("image", ((ImageEditView) findViewById(ResourceIds.Id.image_edit_view)).getProfilePicture());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(ResourceIds.Id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}

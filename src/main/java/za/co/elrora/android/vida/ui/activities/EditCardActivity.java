/*
 * Shows the stored card's number, name and expiry. The left bottom button opens AddCardActivity,
 * and a delete menu item asks for confirmation before removing the card and going to HomeActivity.
 * The fields are filled in onResume, so they show the current card after AddCardActivity returns.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.util.DialogUtils;
import za.co.elrora.android.vida.model.dto.Card;
import za.co.elrora.androidutils.views.BottomButtonView;

public class EditCardActivity extends BaseActivity {
    /**
     * Built once in onCreate, shown from the menu, and dismissed in onDestroy.
     */
    private AlertDialog deleteDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_card_activity);

        ((BottomButtonView) findViewById(R.id.edit_card_action)).setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditCardActivity.this, AddCardActivity.class);
                startActivity(intent);
            }
        });

        deleteDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(R.string.confirm)
                .setMessage(getString(R.string.conf003))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The confirmation message is shown before the card is removed and the
                        // activity navigates away.
                        DialogUtils.showMessage(EditCardActivity.this, getString(R.string.card_removed));

                        getVidaApplication().getUserStore().clearCard();
                        // HomeActivity is started and this activity finished, so Back does not
                        // return to a screen whose card is gone.
                        startActivity(new Intent(EditCardActivity.this, HomeActivity.class));
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel does nothing more; the dialog closes by itself.
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .create();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Assumes a card is stored, because a null card would throw when its fields are read
        // below.
        Card card = getVidaApplication().getUserStore().getCard();

        ((TextView) findViewById(R.id.edit_card_number)).setText(card.cardNumber);
        ((TextView) findViewById(R.id.edit_card_name)).setText(card.name);
        ((TextView) findViewById(R.id.edit_card_expiry)).setText(card.expiry);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses messages_detail_menu, whose message_menu_delete item triggers the delete
        // confirmation.
        getMenuInflater().inflate(R.menu.messages_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.message_menu_delete:
                deleteDialog.show();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        deleteDialog.dismiss();
        super.onDestroy();
    }
}

/*
 * Links a card: the form takes the name on the card, its number, expiry and CVV, and the store
 * saves the card encrypted with the user's key. The key is fetched by KeyService when this screen
 * opens without one; if it is still missing on save it is fetched then. Saving finishes the
 * screen, so the caller (payment method, card details or the drawer's screen) is shown again.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import crypto.lib.core.EncryptionException;

import java.io.UnsupportedEncodingException;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.UserSessionStore;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.Card;
import za.co.elrora.android.vida.model.dto.UserKeyResponse;
import za.co.elrora.android.vida.services.KeyService;
import za.co.elrora.android.vida.util.DialogUtils;
import za.co.elrora.androidutils.views.BottomButtonView;

public class AddCardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_card_activity);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The card can only be saved encrypted with the user's key.
        if (!getVidaApplication().getUserStore().hasKey()) {
            startService(new Intent(this, KeyService.class));
        }

        ((BottomButtonView) findViewById(R.id.add_card_action)).setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    saveCard();
                }
            }
        });
    }

    private boolean validateInput() {
        EditText name = (EditText) findViewById(R.id.add_card_name);
        EditText number = (EditText) findViewById(R.id.add_card_number);
        EditText expiry = (EditText) findViewById(R.id.add_card_expiry);
        EditText cvv = (EditText) findViewById(R.id.add_card_cvv);

        name.setError(null);
        number.setError(null);
        expiry.setError(null);
        cvv.setError(null);

        boolean isValid = true;

        if (!name.getText().toString().trim().matches("[A-Za-z -]+")) {
            name.setError(getString(R.string.field_invalid));
            isValid = false;
        }

        // Sixteen digits; spaces typed between the groups are ignored.
        if (!number.getText().toString().replace(" ", "").matches("[0-9]{16}")) {
            number.setError(getString(R.string.field_invalid));
            isValid = false;
        }

        // MM/YY, e.g. 07/29
        if (!expiry.getText().toString().trim().matches("(0[1-9]|1[0-2])/[0-9]{2}")) {
            expiry.setError(getString(R.string.field_invalid));
            isValid = false;
        }

        if (!cvv.getText().toString().trim().matches("[0-9]{3}")) {
            cvv.setError(getString(R.string.field_invalid));
            isValid = false;
        }

        return isValid;
    }

    private void saveCard() {
        final Card card = new Card();
        card.name = ((EditText) findViewById(R.id.add_card_name)).getText().toString().trim();
        card.cardNumber = ((EditText) findViewById(R.id.add_card_number)).getText().toString().replace(" ", "");
        card.expiry = ((EditText) findViewById(R.id.add_card_expiry)).getText().toString().trim();
        card.cvv = ((EditText) findViewById(R.id.add_card_cvv)).getText().toString().trim();

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Returns null once the key is stored, otherwise the message to show.
                UserSessionStore store = getVidaApplication().getUserStore();
                if (store.hasKey()) {
                    return null;
                }
                UserKeyResponse response = getVidaApplication().getApiManager().getKey();
                if (store.hasKey()) {
                    return null;
                }
                return response.response.message != null ? response.response.message : getString(R.string.no_connection);
            }

            @Override
            protected void onPostExecute(String error) {
                if (isFinishing()) {
                    return;
                }
                if (error != null) {
                    DialogUtils.showMessage(AddCardActivity.this, error);
                    return;
                }
                try {
                    getVidaApplication().getUserStore().saveCard(card);
                    DialogUtils.showMessage(AddCardActivity.this, getString(R.string.card_added));
                    finish();
                } catch (EncryptionException | UnsupportedEncodingException e) {
                    DialogUtils.showMessage(AddCardActivity.this, getString(R.string.unexpected_error));
                }
            }
        }.execute();
    }

    private VidaApplication getVidaApplication() {
        return (VidaApplication) getApplication();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

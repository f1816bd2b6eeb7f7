package za.co.elrora.android.vida.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import za.co.elrora.android.vida.R;
import za.co.elrora.verification.fragments.PinFragment;

/**
 * Asks for the PIN before a card payment and hands it to CardPurchaseWiCodeActivity as the "PIN"
 * extra, the way GiftPinActivity does for gifts.
 */
public class CardPurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PinFragment pinFragment = new PinFragment();

        getActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle args = new Bundle();
        args.putString(PinFragment.HINT_KEY, getString(R.string.pin_hint_4));
        pinFragment.setArguments(args);
        pinFragment.setListener(new PinFragment.PinListener() {
            @Override
            public void onPinEntered(String pin) {
                Intent newIntent = new Intent(CardPurchaseActivity.this, CardPurchaseWiCodeActivity.class);
                newIntent.putExtra("PIN", pin);
                startActivity(newIntent);
                CardPurchaseActivity.this.finish();
            }
        });

        // The fragment fills the whole content area; this activity sets no layout of its own.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, pinFragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, HomeActivity.class));
        super.onBackPressed();
    }

}

/*
 * Lets the user pay for the gift passed in "GIFT" either by card or from the loyalty balance. The
 * card option goes to GiftPinActivity only if a card is stored; otherwise it offers to link one.
 * The loyalty option goes straight to GiftPurchaseActivity and is disabled when the balance is
 * below quantity times value. Both options forward the same gift extra and finish this screen.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.Gift;
import za.co.elrora.androidutils.CurrencyFormatter;

public class GiftPaymentMethodActivity extends Activity {
    /**
     * Shown when the card option is chosen without a stored card, and dismissed in onDestroy.
     */
    private AlertDialog linkCardDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_gift_activity);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.payment_mobile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getVidaApplication().getUserStore().hasCard()) {
                    Intent newIntent = new Intent(GiftPaymentMethodActivity.this, GiftPinActivity.class);
                    newIntent.putExtra("GIFT", getIntent().getSerializableExtra("GIFT"));
                    startActivity(newIntent);
                    GiftPaymentMethodActivity.this.finish();
                } else {
                    linkCardDialog.show();
                }
            }
        });

        findViewById(R.id.payment_loyalty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent newIntent = new Intent(GiftPaymentMethodActivity.this, GiftPurchaseActivity.class);
                newIntent.putExtra("GIFT", getIntent().getSerializableExtra("GIFT"));
                startActivity(newIntent);
                finish();
            }
        });

        linkCardDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.link_card)
                .setMessage(getString(R.string.err022))
                .setPositiveButton(R.string.link_card_caps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens AddCardActivity without finishing, so this screen stays underneath
                        // it.
                        startActivity(new Intent(GiftPaymentMethodActivity.this, AddCardActivity.class));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel does nothing beyond closing the dialog.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create();

        int balance = getVidaApplication().getUserStore().getLoyaltyBalance();
        Gift gift = (Gift) getIntent().getSerializableExtra("GIFT");
        // For example, quantity 3 at value 50 gives 150; a balance of 120 then disables the
        // loyalty option.
        int totalValue = gift.quantity * gift.value;
        if (balance < totalValue) {
            // The option is only disabled. The balance below is still shown.
            findViewById(R.id.payment_loyalty).setEnabled(false);
        }

        ((TextView) findViewById(R.id.payment_loyalty_balance)).setText(CurrencyFormatter.formatRand(balance));
    }


    private VidaApplication getVidaApplication() {
        return (VidaApplication) getApplication();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After opening home and finishing, control still falls through to super, and its result
        // is returned.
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

    @Override
    protected void onDestroy() {
        // Dismisses the dialog so it does not outlive its window.
        linkCardDialog.dismiss();
        super.onDestroy();
    }
}

/*
 * Runs a card payment: it builds a payment token from the stored encrypted card and the PIN passed
 * in the launching intent, then hands it to a TokenOtpFragment that fills the whole content view.
 * The fragment reports back through a single callback, which swaps in a success or failure screen,
 * shows an error dialog, or closes the activity. The callback is kept in a field so that a retry
 * from the failure screen can attach the same callback to a fresh OTP fragment. Both dialogs live
 * as long as the activity and are dismissed in onDestroy.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.Transaction;
import za.co.elrora.android.vida.model.dto.VidaToken;
import za.co.elrora.android.vida.ui.fragments.PaymentFailedFragment;
import za.co.elrora.android.vida.ui.fragments.PaymentSuccessFragment;
import za.co.elrora.android.vida.ui.fragments.TokenOtpFragment;

public class CardPurchaseWiCodeActivity extends Activity {
    private AlertDialog progressDialog;
    private AlertDialog errorDialog;
    /**
     * Kept as a field rather than a local so the retry path inside onFailure can attach this same
     * callback to the new OTP fragment it creates.
     */
    private TokenOtpFragment.TokenOtpCallback otpListener;


    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        final VidaApplication app = (VidaApplication) getApplication();

        // The dialog from createSessionExpiredDialog is never shown in this class; it is only
        // dismissed here, from onDismiss and from onDestroy.
        progressDialog = app.createSessionExpiredDialog(this);

        TokenOtpFragment fragment = new TokenOtpFragment();

        // Built once and reused for every error; OK starts PaymentMethodActivity and finishes this
        // activity, so the user does not return to the failed payment.
        errorDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(R.string.error)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(CardPurchaseWiCodeActivity.this, PaymentMethodActivity.class));
                        finish();
                    }
                })
                .create();

        Bundle args = new Bundle();
        VidaToken token = new VidaToken();
        token.transactionType = "PAYMENT";
        // Assumes a card is stored, because a null card from getCard() would throw a
        // NullPointerException before any screen is shown.
        token.card = app.getUserStore().getCard().encryptedCard;
        token.tenderType = "CARD";
        args.putSerializable("TOKEN", token);
        // If the intent has no "PIN" extra, null is stored under that key.
        args.putSerializable("PIN", getIntent().getStringExtra("PIN"));

        otpListener = new TokenOtpFragment.TokenOtpCallback() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onSuccess(Transaction t) {
                // The callback can arrive after the user has left, so no fragment transaction is
                // committed once the activity is finishing.
                if (!isFinishing()) {
                    PaymentSuccessFragment f = new PaymentSuccessFragment();
                    Bundle b = new Bundle();
                    b.putSerializable("TRANSACTION", t);

                    f.setArguments(b);
                    // Every screen uses the tag "OtpFragment", so whichever one is showing, it
                    // replaces the one before it in the same container.
                    getFragmentManager().beginTransaction().replace(android.R.id.content, f, "OtpFragment").commit();
                }
            }

            @Override
            public void onFailure() {
                if (!isFinishing()) {
                    PaymentFailedFragment f = new PaymentFailedFragment();
                    Bundle b = new Bundle();
                    b.putSerializable("LISTENER", new PaymentFailedFragment.RetryListener(){
                        @Override
                        public void onRetry() {
                            // Rebuilds exactly the token and arguments that onCreate built, so a
                            // retry starts a clean OTP request with the same card and PIN.
                            TokenOtpFragment fragment = new TokenOtpFragment();
                            fragment.setCallback(otpListener);

                            Bundle args = new Bundle();
                            VidaToken token = new VidaToken();
                            token.transactionType = "PAYMENT";
                            token.card = app.getUserStore().getCard().encryptedCard;
                            token.tenderType = "CARD";
                            args.putSerializable("TOKEN", token);
                            args.putSerializable("PIN", getIntent().getStringExtra("PIN"));

                            fragment.setArguments(args);
                            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "OtpFragment").commit();
                        }
                    });

                    f.setArguments(b);
                    getFragmentManager().beginTransaction().replace(android.R.id.content, f, "OtpFragment").commit();
                }
            }

            @Override
            public void onError(String message) {
                if (!isFinishing()) {
                    // The same dialog instance is reused, so each error overwrites the message of
                    // the last one.
                    errorDialog.setMessage(message);
                    errorDialog.show();
                }
            }

            @Override
            public void onDismiss() {
                progressDialog.dismiss();
            }
        };

        fragment.setCallback(otpListener);
        fragment.setArguments(args);
        // The callback must be set before this commit so that no fragment event happens without a
        // listener.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "OtpFragment").commit();
    }

    @Override
    protected void onDestroy() {
        // Dismissing both dialogs before super.onDestroy keeps their windows from outliving the
        // activity.
        errorDialog.dismiss();
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes the activity, and the result still comes from the superclass call
                // below.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}

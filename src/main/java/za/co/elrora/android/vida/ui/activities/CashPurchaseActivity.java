/*
 * Runs a cash "EARN" transaction through TokenOtpFragment with a token that sets only the
 * transaction type, with no card, tender or PIN. On success the returned transaction is rewritten
 * as a full-basket cash payment before the success screen shows it. On failure, a retry screen can
 * rebuild a fresh OTP fragment. Errors open a dialog whose OK button goes back to
 * PaymentMethodActivity.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.Transaction;
import za.co.elrora.android.vida.model.dto.VidaToken;
import za.co.elrora.android.vida.ui.fragments.PaymentFailedFragment;
import za.co.elrora.android.vida.ui.fragments.PaymentSuccessFragment;
import za.co.elrora.android.vida.ui.fragments.TokenOtpFragment;

public class CashPurchaseActivity extends Activity {
    private AlertDialog errorDialog;
    private AlertDialog progressDialog;


    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The OK button leaves this flow for the payment method screen and finishes this activity,
        // so back does not land on the failed transaction.
        errorDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(R.string.error)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(CashPurchaseActivity.this, PaymentMethodActivity.class));
                        finish();
                    }
                })
                .create();

        final VidaApplication app = (VidaApplication) getApplication();

        // Only dismissed, in onDismiss and onDestroy; it is never shown in this class.
        progressDialog = app.createSessionExpiredDialog(this);

        TokenOtpFragment fragment = new TokenOtpFragment();

        Bundle args = new Bundle();

        VidaToken token = new VidaToken();
        // The token carries only the transaction type; card and tender stay unset, unlike the card
        // flow.
        token.transactionType = "EARN";
        args.putSerializable("TOKEN", token);

        fragment.setCallback(new TokenOtpFragment.TokenOtpCallback() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onSuccess(Transaction t) {
                // cash payments are recorded for the full basket amount
                t.processedAmount = t.basketAmount;
                // The passed Transaction is changed in place before it is serialized, so the
                // success screen sees processedAmount equal to basketAmount and tender "CASH".
                t.tender = "CASH";

                PaymentSuccessFragment f = new PaymentSuccessFragment();
                Bundle b = new Bundle();
                b.putSerializable("TRANSACTION", t);

                f.setArguments(b);
                getFragmentManager().beginTransaction().replace(android.R.id.content, f, "OtpFragment").commit();
            }

            @Override
            public void onFailure() {
                final TokenOtpFragment.TokenOtpCallback callback = this;
                PaymentFailedFragment f = new PaymentFailedFragment();
                Bundle b = new Bundle();
                // The retry listener travels to the failure screen inside the argument bundle as a
                // Serializable.
                b.putSerializable("LISTENER", new PaymentFailedFragment.RetryListener(){
                    @Override
                    public void onRetry() {
                        // Each retry creates a new fragment with a fresh "EARN" token instead of
                        // reusing the earlier arguments.
                        TokenOtpFragment fragment = new TokenOtpFragment();
                        Bundle args = new Bundle();
                        VidaToken token = new VidaToken();
                        token.transactionType = "EARN";
                        args.putSerializable("TOKEN", token);
                        fragment.setArguments(args);
                        fragment.setCallback(callback);
                        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "OtpFragment").commit();
                    }
                });

                f.setArguments(b);
                getFragmentManager().beginTransaction().replace(android.R.id.content, f, "OtpFragment").commit();
            }

            @Override
            public void onError(String message) {
                // The error dialog is shown only while the activity is not finishing.
                if (!isFinishing()) {
                    errorDialog.setMessage(message);
                    errorDialog.show();
                }
            }

            @Override
            public void onDismiss() {
                progressDialog.dismiss();
            }
        });
        fragment.setArguments(args);

        // The first screen is added; every later screen replaces it in the same container under
        // the same tag.
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment, "OtpFragment").commit();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before super.onDestroy so none is left attached to a finished
        // activity.
        errorDialog.dismiss();
        progressDialog.dismiss();

        super.onDestroy();
    }
}

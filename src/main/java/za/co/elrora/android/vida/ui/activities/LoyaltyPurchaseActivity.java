/*
 * Runs a loyalty payment without its own layout by swapping fragments into android.R.id.content.
 * It first shows a TokenOtpFragment with a LOYALTY/PAYMENT token, and that fragment's callbacks
 * drive everything afterwards. Success shows PaymentSuccessFragment with the transaction. Failure
 * shows PaymentFailedFragment, whose retry puts a fresh OTP fragment back. Errors show a dialog
 * whose OK leads to PaymentMethodActivity, and cancel just finishes.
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

public class LoyaltyPurchaseActivity extends Activity {
    private AlertDialog errorDialog;
    private AlertDialog loadingDialog;
    private TokenOtpFragment.TokenOtpCallback tokenListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // OK leaves this flow for the payment method screen and closes this activity, so back does
        // not return here.
        errorDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.error)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(LoyaltyPurchaseActivity.this, PaymentMethodActivity.class));
                        finish();
                    }
                }).create();
        // Created by the application's createSessionExpiredDialog. It is closed by the
        // onDismissDialog callback and again in onDestroy.
        loadingDialog = ((VidaApplication) getApplication()).createSessionExpiredDialog(this);

        TokenOtpFragment otpFragment = new TokenOtpFragment();
        Bundle args = new Bundle();

        VidaToken token = new VidaToken();

        token.tenderType = "LOYALTY";
        token.transactionType = "PAYMENT";

        args.putSerializable("TOKEN", token);

        // Kept in a field so that a retry's new OTP fragment can be given the same callback.
        tokenListener = new TokenOtpFragment.TokenOtpCallback() {
            @Override
            public void onDismiss() {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(String errorMessage) {
                // Skips the dialog once the activity is finishing, so nothing is shown on a window
                // that is closing.
                if (!isFinishing()) {
                    errorDialog.setMessage(errorMessage);
                    errorDialog.show();
                }
            }

            @Override
            public void onSuccess(Transaction transaction) {
                PaymentSuccessFragment fragment = new PaymentSuccessFragment();
                Bundle args = new Bundle();

                args.putSerializable("TRANSACTION", transaction);

                fragment.setArguments(args);

                // Every step uses the tag "OtpFragment", and replace swaps out whatever fragment
                // currently fills the content area.
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, fragment, "OtpFragment")
                        .commit();
            }

            @Override
            public void onFailure() {
                PaymentFailedFragment paymentFailedFragment = new PaymentFailedFragment();
                Bundle args = new Bundle();

                // The retry listener travels as a serializable fragment argument rather than
                // through a setter.
                args.putSerializable("LISTENER", new PaymentFailedFragment.RetryListener() {

                    @Override
                    public void onRetry() {
                        // Builds the same token and fragment as the first attempt, so a retry
                        // starts the OTP step from scratch.
                        TokenOtpFragment otpFragment = new TokenOtpFragment();
                        Bundle args = new Bundle();
                        VidaToken token = new VidaToken();

                        token.tenderType = "LOYALTY";
                        token.transactionType = "PAYMENT";

                        args.putSerializable("TOKEN", token);
                        otpFragment.setCallback(tokenListener);
                        otpFragment.setArguments(args);

                        getFragmentManager().beginTransaction()
                                .replace(android.R.id.content, otpFragment, "OtpFragment")
                                .commit();
                    }
                });

                paymentFailedFragment.setArguments(args);

                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, paymentFailedFragment, "OtpFragment")
                        .commit();
            }

            @Override
            public void onCancel() {
                finish();
            }
        };

        otpFragment.setCallback(tokenListener);
        otpFragment.setArguments(args);

        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, otpFragment, "OtpFragment")
                .commit();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed so neither stays attached to the destroyed window.
        errorDialog.dismiss();
        loadingDialog.dismiss();

        super.onDestroy();
    }
}

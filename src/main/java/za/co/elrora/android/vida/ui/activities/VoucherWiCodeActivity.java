/*
 * Redeems a campaign through a TokenOtpFragment that fills the window, passing it the id of the
 * Campaign from the "VOUCHER" extra. One TokenOtpCallback, kept in wiCodeListener, drives every
 * screen. Success swaps in VoucherSuccessFragment with the transaction, and failure swaps in
 * GiftFailedRetryFragment, whose retry adds a fresh TokenOtpFragment wired to the same callback.
 * An error appears in a dialog whose OK button closes the activity, and onClose finishes it
 * directly.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.Campaign;
import za.co.elrora.android.vida.model.dto.Transaction;
import za.co.elrora.android.vida.ui.fragments.GiftFailedRetryFragment;
import za.co.elrora.android.vida.ui.fragments.TokenOtpFragment;
import za.co.elrora.android.vida.ui.fragments.VoucherSuccessFragment;

public class VoucherWiCodeActivity extends Activity {
    /**
     * Kept as a field so the retry path can hand the same callback object to each new
     * TokenOtpFragment.
     */
    private TokenOtpFragment.TokenOtpCallback wiCodeListener;
    private AlertDialog progressDialog;
    private AlertDialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TokenOtpFragment tokenOtpFragment = new TokenOtpFragment();

        errorDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.error)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();

        // Holds the dialog from createSessionExpiredDialog; in this class it is only ever
        // dismissed, in onDestroy.
        progressDialog = ((VidaApplication) getApplication()).createSessionExpiredDialog(this);
        wiCodeListener = new TokenOtpFragment.TokenOtpCallback() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onSuccess(Transaction transaction) {
                VoucherSuccessFragment voucherSuccessFragment = new VoucherSuccessFragment();
                voucherSuccessFragment.setTransaction(transaction);
                // Every screen uses the tag "OtpFragment" and replaces whatever occupies the
                // content area.
                getFragmentManager().beginTransaction().replace(android.R.id.content, voucherSuccessFragment, "OtpFragment").commit();
            }

            @Override
            public void onFailure() {
                GiftFailedRetryFragment giftFailedRetryFragment = new GiftFailedRetryFragment();
                giftFailedRetryFragment.setListener(new GiftFailedRetryFragment.RetryListener() {
                    @Override
                    public void onRetry() {
                        TokenOtpFragment tokenOtpFragment = new TokenOtpFragment();
                        tokenOtpFragment.setCallback(wiCodeListener);
                        final Bundle arguments = new Bundle();
                        // The id is read again from the intent for each retry, since each new
                        // fragment needs its own argument bundle.
                        arguments.putSerializable("VOUCHER_ID", ((Campaign)(getIntent().getSerializableExtra("VOUCHER"))).id);
                        tokenOtpFragment.setArguments(arguments);
                        getFragmentManager().beginTransaction().replace(android.R.id.content, tokenOtpFragment, "OtpFragment").commit();
                    }
                });
                getFragmentManager().beginTransaction().replace(android.R.id.content, giftFailedRetryFragment, "OtpFragment").commit();
            }

            @Override
            public void onError(String message) {
                // Showing a dialog on an activity that is already finishing can fail, so the error
                // is dropped in that case.
                if(!isFinishing()){
                    errorDialog.setMessage(message);
                    errorDialog.show();
                }
            }

            // onDismiss takes no action here.
            @Override
            public void onDismiss() {
            }
        };
        tokenOtpFragment.setCallback(wiCodeListener);

        final Bundle arguments = new Bundle();
        arguments.putSerializable("VOUCHER_ID", ((Campaign)(getIntent().getSerializableExtra("VOUCHER"))).id);
        tokenOtpFragment.setArguments(arguments);

        getFragmentManager().beginTransaction().add(android.R.id.content, tokenOtpFragment, "OtpFragment").commit();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before destruction so neither window outlives the activity.
        errorDialog.dismiss();
        progressDialog.dismiss();
        super.onDestroy();
    }
}

/*
 * Sends one gift purchase to the API and shows the outcome. onCreate takes the "GIFT" extra,
 * computes the total amount, nulls several gift fields, and calls purchaseGift only on first
 * creation. purchaseGift picks the card tender with the stored encrypted card when a "PIN" extra
 * is present, or loyalty otherwise, and calls buyGift in the background while a non-cancelable
 * progress dialog shows. On 200 it expires cached vouchers and transactions, starts refresh
 * services and shows a success fragment. Code 2015 shows the insufficient-funds dialog, and any
 * other failure shows a fragment whose retry calls purchaseGift again.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.Gift;
import za.co.elrora.android.vida.model.dto.PostUserGiftResponse;
import za.co.elrora.android.vida.services.DataService;
import za.co.elrora.android.vida.services.LoyaltyUpdate;
import za.co.elrora.android.vida.ui.fragments.GiftFailedFragment;
import za.co.elrora.android.vida.ui.fragments.GiftSuccessFragment;

public class GiftPurchaseActivity extends Activity {
    private ProgressDialog progressDialog;
    private AlertDialog insufficientFundsDialog;
    private Gift gift;
    /**
     * Written in doInBackground and read in onPostExecute, which runs only after the background
     * work completes.
     */
    private String tender;
    /**
     * The total for the success screen, taken before value is cleared.
     */
    private int amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        progressDialog.setMessage(getString(R.string.purchasing_voucher));
        progressDialog.setCancelable(false);

        insufficientFundsDialog = getVidaApplication().createInsufficientFundsDialog(this);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        gift = (Gift) getIntent().getSerializableExtra("GIFT");

        // These fields are nulled on the gift object that is later passed to buyGift.
        gift.termsAndConditions = null;
        gift.description = null;
        gift.title = null;

        // Must run before value is nulled just below. For example, value 50 times quantity 3 gives
        // 150.
        amount = gift.value * gift.quantity;

        gift.value = null;
        gift.imageUrl = null;
        gift.closestStoreId = null;
        gift.closestStoreName = null;

        // A recreated screen keeps the purchase already sent instead of sending it again.
        if (savedInstanceState == null) {
            purchaseGift();
        }
    }

    private void purchaseGift() {
        new AsyncTask<String, Void, PostUserGiftResponse>() {
            @Override
            protected PostUserGiftResponse doInBackground(String... params) {
                // Stays null on the loyalty path and is passed to buyGift as null.
                String pin = null;
                if (getIntent().hasExtra("PIN")) {
                    pin = getIntent().getStringExtra("PIN");
                    // The card path attaches the stored card's encryptedCard to the gift.
                    gift.card = getVidaApplication().getUserStore().getCard().encryptedCard;
                    gift.setTender(Gift.Tender.CARD);
                    tender = gift.getTender();
                } else {
                    gift.setTender(Gift.Tender.LOYALTY);
                    tender = gift.getTender();
                }
                return getVidaApplication().getApiManager().buyGift(pin, gift);
            }

            @Override
            protected void onPostExecute(PostUserGiftResponse response) {
                // If the activity was destroyed while the request ran, all UI updates are skipped;
                // onDestroy has already dismissed the dialogs.
                if (isDestroyed()) {
                    return;
                }
                //hide please wait dialog here
                progressDialog.dismiss();
                if (response.response.httpCode == 200) {
                    GiftSuccessFragment giftSuccessFragment = new GiftSuccessFragment();
                    Bundle args = new Bundle();
                    args.putString("TENDER", tender);
                    args.putInt("AMOUNT", amount);
                    // Marks the cached vouchers and transactions expired; DataService and
                    // LoyaltyUpdate are started right after.
                    getVidaApplication().getUserStore().expireVouchers();
                    getVidaApplication().getUserStore().expireTransactions();
                    startService(new Intent(GiftPurchaseActivity.this, DataService.class));
                    startService(new Intent(GiftPurchaseActivity.this, LoyaltyUpdate.class));
                    giftSuccessFragment.setArguments(args);
                    getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, giftSuccessFragment)
                            .commit();
                } else {
                    // Response code 2015 leads to the dialog from createInsufficientFundsDialog,
                    // and the screen content is not replaced.
                    if (response.response.code == 2015) {
                        insufficientFundsDialog.show();
                    } else {

                        GiftFailedFragment giftFailedFragment = new GiftFailedFragment();
                        giftFailedFragment.setListener(new GiftFailedFragment.RetryListener() {
                            @Override
                            public void onRetry() {
                                // A retry reuses the same gift; tender and card are set again in
                                // doInBackground.
                                purchaseGift();
                            }
                        });
                        getFragmentManager().beginTransaction()
                                .replace(android.R.id.content, giftFailedFragment)
                                .commit();
                    }
                }
            }

            // Runs on the UI thread before the request, so the dialog covers the whole call.
            @Override
            protected void onPreExecute() {
                //show please wait dialog here
                progressDialog.show();
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After opening home and finishing, control still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opens home before the default handling finishes this activity.
        startActivity(new Intent(this, HomeActivity.class));
        super.onBackPressed();
    }

    private VidaApplication getVidaApplication() {
        return (VidaApplication) getApplication();
    }

    @Override
    protected void onDestroy() {
        // Dismisses both dialogs so neither outlives the window.
        progressDialog.dismiss();
        insufficientFundsDialog.dismiss();
        super.onDestroy();
    }
}

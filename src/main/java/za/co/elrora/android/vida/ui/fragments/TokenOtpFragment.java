package za.co.elrora.android.vida.ui.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.ApiManager;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.Coupon;
import za.co.elrora.android.vida.model.dto.GetCouponsResponse;
import za.co.elrora.android.vida.model.dto.PostCouponResponse;
import za.co.elrora.android.vida.model.dto.Transaction;
import za.co.elrora.android.vida.model.dto.UserTokenResponse;
import za.co.elrora.android.vida.model.dto.UserTransactionResponse;
import za.co.elrora.android.vida.model.dto.VidaResponse;
import za.co.elrora.android.vida.model.dto.VidaToken;
import za.co.elrora.android.vida.services.DataService;
import za.co.elrora.android.vida.services.LoyaltyUpdate;
import za.co.elrora.androidutils.views.BottomButtonView;

/**
 * Shows a one-time WiCode for the till and waits for the till to use it.
 * <p>
 * With a "TOKEN" argument (and an optional "PIN") the code comes from getWiCode and the pending
 * transaction is polled until its state is "S" (success); any other final state is a failure.
 * With a "VOUCHER_ID" argument the code is the voucher's coupon, polled until its state is "R"
 * (redeemed); the coupon's amount and store then make the reported Transaction.
 * <p>
 * Polling runs every two seconds while the fragment is resumed and ends for good once an outcome
 * is reported or the fragment is destroyed. An expired session (code 2015) shows the application's
 * session dialog; other request failures go to onError with the server's message.
 */
public class TokenOtpFragment extends Fragment {

    /**
     * Transaction states the server gives while the till has not finished with the code.
     */
    private static final String STATE_PENDING = "P";
    private static final String STATE_SUCCESS = "S";
    private static final String STATE_REDEEMED = "R";

    private static final long POLL_INTERVAL = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private TokenOtpCallback callback;
    private ApiManager api;
    private AlertDialog sessionDialog;

    /**
     * The shown code, null until the server has given it.
     */
    private String code;
    private long transactionId;
    private Coupon coupon;

    /**
     * True once the code is shown and the till's result is awaited.
     */
    private boolean waiting;

    /**
     * True once an outcome has been reported or the fragment is gone; nothing runs after that.
     */
    private boolean finished;

    /**
     * True while a poll request runs, so a resume does not start a second chain of polls.
     */
    private boolean polling;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            polling = true;
            new AsyncTask<Void, Void, Object>() {
                @Override
                protected Object doInBackground(Void... params) {
                    if (coupon != null) {
                        return api.getVoucher(coupon.id);
                    }
                    return api.getTransaction(transactionId);
                }

                @Override
                protected void onPostExecute(Object result) {
                    polling = false;
                    // While paused the result is dropped; onResume polls again.
                    if (finished || !isResumed()) {
                        return;
                    }
                    if (result instanceof GetCouponsResponse) {
                        handleCoupons((GetCouponsResponse) result);
                    } else {
                        handleTransaction((UserTransactionResponse) result);
                    }
                }
            }.execute();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VidaApplication app = (VidaApplication) getActivity().getApplication();
        api = app.getApiManager();
        sessionDialog = app.createSessionExpiredDialog(getActivity());

        requestCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.token_otp_fragment, container, false);

        ((BottomButtonView) view.findViewById(R.id.token_otp_fragment_action)).setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                callback.onCancel();
            }
        });

        if (code != null) {
            showCode(view);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (waiting && !finished && !polling) {
            handler.postDelayed(poll, POLL_INTERVAL);
        }
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(poll);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        finish();
        sessionDialog.dismiss();
        super.onDestroy();
    }

    public void setCallback(TokenOtpCallback callback) {
        this.callback = callback;
    }

    private void requestCode() {
        final Bundle args = getArguments();

        new AsyncTask<Void, Void, VidaResponse>() {
            @Override
            protected VidaResponse doInBackground(Void... params) {
                if (args.containsKey("VOUCHER_ID")) {
                    PostCouponResponse result = api.getVoucherWicode((Long) args.getSerializable("VOUCHER_ID"));
                    if (result.response.httpCode == 200) {
                        coupon = result.coupon;
                        code = coupon.wicode;
                    }
                    return result.response;
                }

                UserTokenResponse result = api.getWiCode((VidaToken) args.getSerializable("TOKEN"), args.getString("PIN"));
                if (result.response.httpCode == 200) {
                    transactionId = result.token.transactionId;
                    code = result.token.wiCode;
                }
                return result.response;
            }

            @Override
            protected void onPostExecute(VidaResponse response) {
                if (finished) {
                    return;
                }
                // The request is over, so the host can close anything it shows meanwhile.
                callback.onDismiss();

                if (response.httpCode == 200) {
                    if (getView() != null) {
                        showCode(getView());
                    }
                    waiting = true;
                    if (isResumed()) {
                        handler.postDelayed(poll, POLL_INTERVAL);
                    }
                } else {
                    reportError(response);
                }
            }
        }.execute();
    }

    private void showCode(View view) {
        TextView codeView = (TextView) view.findViewById(R.id.token_otp_fragment_code);
        codeView.setText(code);
        codeView.setVisibility(View.VISIBLE);
    }

    private void handleTransaction(UserTransactionResponse result) {
        if (result.response.httpCode == 200 && result.transaction != null) {
            String state = result.transaction.state;
            if (STATE_SUCCESS.equals(state)) {
                finish();
                refreshData();
                callback.onSuccess(result.transaction);
            } else if (state == null || STATE_PENDING.equals(state)) {
                handler.postDelayed(poll, POLL_INTERVAL);
            } else {
                // Declined, cancelled or otherwise ended without success.
                finish();
                callback.onFailure();
            }
        } else {
            retryOrReport(result.response);
        }
    }

    private void handleCoupons(GetCouponsResponse result) {
        if (result.response.httpCode != 200) {
            retryOrReport(result.response);
            return;
        }

        Coupon current = null;
        if (result.coupons != null) {
            for (Coupon c : result.coupons) {
                if (c.id == coupon.id) {
                    current = c;
                }
            }
        }

        // The coupon keeps the state it was issued with until the till uses it.
        if (current == null || current.state == null || current.state.equals(coupon.state)) {
            handler.postDelayed(poll, POLL_INTERVAL);
        } else if (STATE_REDEEMED.equals(current.state)) {
            Transaction transaction = new Transaction();
            transaction.type = VidaToken.COUPON;
            transaction.state = current.state;
            transaction.processedAmount = current.processedAmount;
            transaction.store = current.store;

            finish();
            refreshData();
            callback.onSuccess(transaction);
        } else {
            finish();
            callback.onFailure();
        }
    }

    /**
     * The till changed the balance, history or vouchers: the cached copies are expired and
     * fetched again, as after a gift purchase.
     */
    private void refreshData() {
        VidaApplication app = (VidaApplication) getActivity().getApplication();
        app.getUserStore().expireVouchers();
        app.getUserStore().expireTransactions();
        getActivity().startService(new Intent(getActivity(), DataService.class));
        getActivity().startService(new Intent(getActivity(), LoyaltyUpdate.class));
    }

    /**
     * No reply at all (httpCode 0) is taken as a passing loss of connection and polled again.
     */
    private void retryOrReport(VidaResponse response) {
        if (response.httpCode == 0) {
            handler.postDelayed(poll, POLL_INTERVAL);
        } else {
            reportError(response);
        }
    }

    private void reportError(VidaResponse response) {
        finish();
        if (response.code == 2015) {
            sessionDialog.show();
        } else {
            callback.onError(response.message);
        }
    }

    private void finish() {
        finished = true;
        handler.removeCallbacks(poll);
    }

    /**
     * How the fragment reports to its host; every method runs on the main thread.
     */
    public interface TokenOtpCallback {

        /**
         * The user pressed cancel.
         */
        void onCancel();

        /**
         * The till completed the payment or redeemed the voucher.
         */
        void onSuccess(Transaction transaction);

        /**
         * The till ended the transaction without success, e.g. a declined payment.
         */
        void onFailure();

        /**
         * A request failed; the message comes from the server or says there is no connection.
         */
        void onError(String message);

        /**
         * The code request has finished, so anything shown while waiting for it can be closed.
         */
        void onDismiss();
    }
}

/*
 * Builds the failed-gift screen from the gift_failed_fragment layout and wires its bottom bar. The
 * left button leaves for HomeActivity, and the right button hands control back to the host through
 * RetryListener.onRetry. No retry logic lives here; the host supplies it with setListener before
 * the button can be tapped.
 */
package za.co.elrora.android.vida.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.ui.activities.HomeActivity;
import za.co.elrora.androidutils.views.BottomButtonView;

public class GiftFailedRetryFragment extends Fragment {

    private RetryListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gift_failed_fragment, container, false);

        BottomButtonView bottom = (BottomButtonView) view.findViewById(R.id.gift_payment_failed_action);

        bottom.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current activity is finished once HomeActivity is started, so pressing Back
                // from home does not reopen it.
                getActivity().startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });
        bottom.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRetry();
            }
        });

        return view;
    }

    public void setListener(RetryListener listener) {
        this.listener = listener;
    }

    /**
     * Serializable, so an implementation can travel inside a Bundle.
     */
    public interface RetryListener extends Serializable {
        public void onRetry();
    }

}

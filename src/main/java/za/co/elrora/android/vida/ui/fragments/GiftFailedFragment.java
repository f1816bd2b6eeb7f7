/*
 * Offers two ways out after a failed gift payment. The bottom bar's left button opens HomeActivity
 * and finishes the current activity, and the right button calls the RetryListener given through
 * setListener. The listener must be set before the right button is pressed.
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

public class GiftFailedFragment extends Fragment {

    private RetryListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gift_failed_fragment, container, false);

        BottomButtonView bottom = (BottomButtonView) view.findViewById(R.id.gift_payment_failed_action);
        bottom.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling finish() after starting HomeActivity closes the failed screen, so Back
                // from home does not return to it.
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
     * Extending Serializable lets an implementation be stored in a Bundle.
     */
    public interface RetryListener extends Serializable {
        public void onRetry();
    }
}

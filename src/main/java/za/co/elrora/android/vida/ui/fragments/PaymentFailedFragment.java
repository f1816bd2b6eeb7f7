/*
 * Shows a failed payment with two exits. The left button finishes the current activity, and the
 * right button calls the RetryListener passed in the arguments under "LISTENER".
 */
package za.co.elrora.android.vida.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

import za.co.elrora.android.vida.R;
import za.co.elrora.androidutils.views.BottomButtonView;

public class PaymentFailedFragment extends Fragment{

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.payment_failed, container, false);

        BottomButtonView bottomButtonView = (BottomButtonView) view.findViewById(R.id.payment_failed_action);

        // The listener is held in a final local, so the click handler keeps it after the argument
        // below is removed.
        final RetryListener listener = (RetryListener) getArguments().getSerializable("LISTENER");
        // Taken out once read: it holds its activity, which saved state cannot serialize.
        getArguments().remove("LISTENER");
        bottomButtonView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns the user to whatever activity lies beneath, without retrying.
                getActivity().finish();
            }
        });

        bottomButtonView.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRetry();
            }
        });

        return view;
    }

    /**
     * Serializable, so it can be placed in the arguments Bundle.
     */
    public interface RetryListener extends Serializable
    {

        public void onRetry();
    }

}

/*
 * Collects a mobile number for a PIN reset and hands it to a ResetPinListener once it passes a
 * length check. The host sets the listener and receives the number through onResetPinRequested. It
 * then drives the screen with showResetting, showIdle or showError. Those three methods each set
 * the status text, the progress indicator and the bottom bar's left button, so whichever was
 * called last decides what is shown.
 */
package za.co.elrora.android.vida.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import za.co.elrora.android.vida.R;
import za.co.elrora.androidutils.ResourceIds;
import za.co.elrora.androidutils.views.BottomButtonView;

public class ForgotPinFragment extends Fragment {

    /**
     * Receives the validated number. It must be set through setListener before the left button is
     * pressed, because the click handler calls it directly.
     */
    private ResetPinListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forget_pin_fragment, container, false);

        BottomButtonView bottomButtonView = (BottomButtonView) view.findViewById(R.id.forgot_pin_bottom_button_action);
        bottomButtonView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read again from the field, not kept from validation. When the
                // check fails, nothing reaches the listener and the field's error stays on
                // display.
                if(validateMobileNumber())
                    listener.onResetPinRequested(((EditText) getView().findViewById(R.id.forgot_pin_mobile_number)).getText().toString());
            }

        });
        return view;
    }

    /**
     * Accepts any text exactly 10 characters long, whatever the characters are; "0123456789"
     * passes while "012345678" fails. The earlier error is cleared first, so a corrected entry
     * loses its old message.
     */
    private boolean validateMobileNumber() {
        boolean mobileValid = true;
        EditText mobileField = (EditText) getView().findViewById(R.id.forgot_pin_mobile_number);
        mobileField.setError(null);

        if(mobileField.getText().toString().length() != 10) {
            mobileValid = false;
            mobileField.setError(getString(R.string.err016));
        }

        return mobileValid;
    }

    public void setListener(ResetPinListener listener)
    {
        this.listener = listener;
    }

    /**
     * Shows the in-progress message, reveals the progress indicator, and blanks and disables the
     * left button, so no further reset can be requested until showIdle or showError enables it
     * again. The fragment's view must exist, as every lookup goes through getView().
     */
    public void showResetting()
    {
        TextView error = (TextView) getView().findViewById(R.id.forgot_pin_error);
        error.setVisibility(View.VISIBLE);
        error.setTextAppearance(getActivity(), R.style.OtpFragmentInfo_Network);
        error.setText(R.string.resetting_pin);

        getView().findViewById(R.id.forgot_pin_bottom_button_action_progress).setVisibility(View.VISIBLE);
        BottomButtonView bottom = (BottomButtonView) getView().findViewById(R.id.forgot_pin_bottom_button_action);
        bottom.setLeftButtonText("");
        bottom.findViewById(ResourceIds.ViewIds.left_button_id).setEnabled(false);
    }

    /**
     * Returns to the resting state: hides the status text and progress indicator and restores the
     * left button's label and enabled state.
     */
    public void showIdle()
    {
        TextView error = (TextView) getView().findViewById(R.id.forgot_pin_error);
        error.setVisibility(View.GONE);

        getView().findViewById(R.id.forgot_pin_bottom_button_action_progress).setVisibility(View.GONE);
        BottomButtonView bottom = (BottomButtonView) getView().findViewById(R.id.forgot_pin_bottom_button_action);
        bottom.setLeftButtonText(getString(R.string.reset_pin));
        bottom.findViewById(ResourceIds.ViewIds.left_button_id).setEnabled(true);
    }

    /**
     * Shows the message in the error style and restores the button, so the user can try again at
     * once.
     */
    public void showError(String message)
    {
        TextView error = (TextView) getView().findViewById(R.id.forgot_pin_error);
        error.setVisibility(View.VISIBLE);
        error.setTextAppearance(getActivity(), R.style.OtpFragmentInfo_Error);
        error.setText(message);

        getView().findViewById(R.id.forgot_pin_bottom_button_action_progress).setVisibility(View.GONE);
        BottomButtonView bottom = (BottomButtonView) getView().findViewById(R.id.forgot_pin_bottom_button_action);
        bottom.setLeftButtonText(getString(R.string.reset_pin));
        bottom.findViewById(ResourceIds.ViewIds.left_button_id).setEnabled(true);
    }

    /**
     * Implemented by the host to start the reset with the entered number.
     */
    public interface ResetPinListener
    {
        public void onResetPinRequested(String mobileNumber);
    }
}

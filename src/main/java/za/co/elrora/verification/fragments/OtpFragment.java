/*
 * Collects a short code typed by the user and reports it through OtpListener, along with requests
 * to resend the code. It also shows an optional hint title and an info line that switches between
 * a busy state and an idle state. The host must call setListener before the activity finishes
 * creating. That is because onActivityCreated, the resend link and the action button all call the
 * listener directly. showProgress and showMessage work on the created view, so they are only
 * usable after onCreateView has returned.
 */
package za.co.elrora.verification.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import za.co.elrora.androidutils.DimensionUtils;
import za.co.elrora.androidutils.views.BottomButtonView;

public class OtpFragment extends Fragment {
    public interface OtpListener {
        void onResendRequested();
        void onReady();
        void onInvalidCode(TextView editText);
        void onCodeEntered(String string);
    }

    OtpListener listener;

    public void setListener(OtpListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onReady is called once the host activity has been created, so the host can start work
        // such as sending the first code; a null listener here throws NullPointerException.
        listener.onReady();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.otp_fragment, null);

        // Missing arguments and a missing "HINT" key both give an empty string, and an empty
        // string hides the title.
        String hint = getArguments() == null ? "" : getArguments().getString("HINT", "");

        TextView title = (TextView) v.findViewById(R.id.otp_fragment_title);
        if (hint.isEmpty()) {
            // INVISIBLE rather than GONE keeps the title's space, so the layout does not shift
            // between the two cases.
            title.setVisibility(View.INVISIBLE);
        } else {
            title.setText(hint);
            title.setVisibility(View.VISIBLE);
        }

        v.findViewById(R.id.otp_resend_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onResendRequested();
            }
        });

        ((BottomButtonView) v.findViewById(R.id.otp_fragment_action)).setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at click time through getView(). Any earlier error is cleared
                // first, so only the current check's result is shown; onInvalidCode gets the field
                // so the listener can set a new error on it.
                TextView editText = (TextView) getView().findViewById(R.id.otp_edit_text);
                editText.setError(null);
                String code = editText.getText().toString();
                // Codes must be exactly five characters long
                if (code.length() != 5) {
                    listener.onInvalidCode(editText);
                } else {
                    listener.onCodeEntered(code);
                }
            }
        });

        return v;
    }

    public void showProgress(String progressMessage, int id) {
        TextView info = (TextView) getView().findViewById(R.id.otp_fragment_info);
        info.setVisibility(View.VISIBLE);
        // id is a text style resource, so the caller picks how the info line looks as well as what
        // it says.
        info.setTextAppearance(getActivity(), id);
        info.setText(progressMessage);

        ((BottomButtonView)getView().findViewById(R.id.otp_fragment_action)).setLeftButtonText("");
        getView().findViewById(R.id.otp_fragment_progress).setVisibility(View.VISIBLE);
    }

    public void showMessage(String message, int id) {
        TextView info = (TextView) getView().findViewById(R.id.otp_fragment_info);
        info.setVisibility(View.VISIBLE);
        info.setTextAppearance(getActivity(), id);
        info.setText(message);

        ((BottomButtonView)getView().findViewById(R.id.otp_fragment_action)).setLeftButtonText(DimensionUtils.resolveString(getActivity(), R.attr.sign_up_button));
        getView().findViewById(R.id.otp_fragment_progress).setVisibility(View.INVISIBLE);
    }
}

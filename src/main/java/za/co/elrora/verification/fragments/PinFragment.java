/*
 * Implements a four-digit PIN keypad. The ten digit views share this fragment as their click
 * listener, and each press appends the view's text to enteredPin and fills the matching dot image.
 * pinCount always equals the length of enteredPin. The delete button removes the last digit and
 * redraws the dots. The fourth digit passes the whole PIN to PinListener. onResume clears the
 * digits and the dots each time the fragment resumes. Before it is shown, the fragment needs
 * arguments holding HINT_KEY, and it needs a listener before the fourth press.
 */
package za.co.elrora.verification.fragments;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import za.co.elrora.androidutils.DimensionUtils;

public class PinFragment extends Fragment implements View.OnClickListener {
    // Interface
    public interface PinListener {
        void onPinEntered(String pin);
    }

    /**
     * Argument key for the hint text; onCreateView calls isEmpty on the value without a null
     * check, so the bundle and this key must be supplied.
     */
    public static String HINT_KEY = "hint";

    /**
     * Digits entered so far, from 0 to 4.
     */
    private int pinCount = 0;
    private StringBuilder enteredPin = new StringBuilder();

    private PinListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pin_activity, null);

        // An empty hint leaves the layout's own text in the hint view.
        String hint = getArguments().getString(HINT_KEY);
        if (!hint.isEmpty()) {
            TextView hintTextView = (TextView) v.findViewById(R.id.pin_fragment_hint);
            hintTextView.setText(hint);
        }

        // Each digit view must be a TextView, because onClick casts it and appends its label as
        // the digit.
        v.findViewById(R.id.pin1).setOnClickListener(this);
        v.findViewById(R.id.pin2).setOnClickListener(this);
        v.findViewById(R.id.pin3).setOnClickListener(this);
        v.findViewById(R.id.pin4).setOnClickListener(this);
        v.findViewById(R.id.pin5).setOnClickListener(this);
        v.findViewById(R.id.pin6).setOnClickListener(this);
        v.findViewById(R.id.pin7).setOnClickListener(this);
        v.findViewById(R.id.pin8).setOnClickListener(this);
        v.findViewById(R.id.pin9).setOnClickListener(this);
        v.findViewById(R.id.pin0).setOnClickListener(this);

        v.findViewById(R.id.pin_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pinCount > 0) {
                    pinCount--;
                    // Rebuilds the buffer without its last character; for example, "482" becomes
                    // "48" when pinCount drops from 3 to 2.
                    enteredPin = new StringBuilder(enteredPin.toString().substring(0, enteredPin.length() - 1));

                    Drawable selectedImage = DimensionUtils.resolveDrawable(getActivity(), R.attr.pin_selected_image);
                    Drawable unselectedImage = DimensionUtils.resolveDrawable(getActivity(), R.attr.pin_unselected_image);

                    // Dot n is selected when pinCount is at least n. For example, with pinCount 2,
                    // dots 1 and 2 are selected and dot 3 is not. Dot 4 is always cleared, because
                    // pinCount can be at most 3 after a delete.
                    if (pinCount > 0) {
                        ((ImageView) getView().findViewById(R.id.pin_image_1)).setImageDrawable(selectedImage);
                    } else {
                        ((ImageView) getView().findViewById(R.id.pin_image_1)).setImageDrawable(unselectedImage);
                    }

                    if (pinCount > 1) {
                        ((ImageView) getView().findViewById(R.id.pin_image_2)).setImageDrawable(selectedImage);
                    } else {
                        ((ImageView) getView().findViewById(R.id.pin_image_2)).setImageDrawable(unselectedImage);
                    }

                    if (pinCount > 2) {
                        ((ImageView) getView().findViewById(R.id.pin_image_3)).setImageDrawable(selectedImage);
                    } else {
                        ((ImageView) getView().findViewById(R.id.pin_image_3)).setImageDrawable(unselectedImage);
                    }
                    ((ImageView) getView().findViewById(R.id.pin_image_4)).setImageDrawable(unselectedImage);
                }
            }
        });

        return v;
    }

    @Override
    public void onClick(View v) {
        // Presses after the fourth digit are ignored until delete or onResume lowers the count.
        if (pinCount < 4){
            pinCount++;
            TextView button = (TextView) v;
            enteredPin.append(button.getText());

            Drawable selectedImage = DimensionUtils.resolveDrawable(getActivity(), R.attr.pin_selected_image);

            // Only selected images are set, because filling the dots in order means earlier dots
            // are already selected.
            if (pinCount > 0) {
                ((ImageView) getView().findViewById(R.id.pin_image_1)).setImageDrawable(selectedImage);
            }

            if (pinCount > 1) {
                ((ImageView) getView().findViewById(R.id.pin_image_2)).setImageDrawable(selectedImage);
            }

            if (pinCount > 2) {
                ((ImageView) getView().findViewById(R.id.pin_image_3)).setImageDrawable(selectedImage);
            }

            if (pinCount > 3) {
                ((ImageView) getView().findViewById(R.id.pin_image_4)).setImageDrawable(selectedImage);
                // The listener gets all four characters at once. The state then stays full, and
                // later presses do nothing, until delete or onResume.
                listener.onPinEntered(enteredPin.toString());
            }
        }
    }

    public void setListener(PinListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing on every resume means a PIN that was only partly entered before leaving is not
        // kept when the user returns.
        pinCount = 0;
        enteredPin = new StringBuilder();
        // The dots follow the cleared PIN.
        Drawable unselectedImage = DimensionUtils.resolveDrawable(getActivity(), R.attr.pin_unselected_image);
        ((ImageView) getView().findViewById(R.id.pin_image_1)).setImageDrawable(unselectedImage);
        ((ImageView) getView().findViewById(R.id.pin_image_2)).setImageDrawable(unselectedImage);
        ((ImageView) getView().findViewById(R.id.pin_image_3)).setImageDrawable(unselectedImage);
        ((ImageView) getView().findViewById(R.id.pin_image_4)).setImageDrawable(unselectedImage);
    }
}

/*
 * Runs the first registration step: it collects first name, last name, email and mobile number,
 * checks them, and passes a new User to the RegisterListener. Tapping the profile area opens
 * ProfileActivity. On each resume the fragment loads tmp_profile.jpg from the app's files
 * directory as the profile picture, if the file decodes. The host reports a failure through
 * setErrorMessage, which is displayed on the next onResume. The terms link opens the URL from the
 * setting_terms_url string.
 */
package za.co.elrora.android.vida.ui.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.dto.User;
import za.co.elrora.android.vida.ui.activities.ProfileActivity;
import za.co.elrora.androidutils.DimensionUtils;
import za.co.elrora.androidutils.views.BottomButtonView;

public class RegisterStepOneFragment extends Fragment {

    private RegisterListener listener;
    /**
     * Starts empty, so the error line stays hidden until setErrorMessage supplies text. It must
     * not be null, since onResume calls isEmpty on it.
     */
    private String errorMessage = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_step_1_fragment, container, false);

        view.findViewById(R.id.profile_include_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ProfileActivity.class));
            }
        });


        BottomButtonView bottomButtonView = (BottomButtonView) view.findViewById(R.id.home_pay_action);
        bottomButtonView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Values are trimmed only when copied into the User, after validation has run on
                // the text as entered.
                if(validateInput())
                {
                    User user = new User();
                    user.name = ((EditText) getView().findViewById(R.id.register_step_1_fragment_first_name)).getText().toString().trim();
                    user.surname = ((EditText) getView().findViewById(R.id.register_step_1_fragment_last_name)).getText().toString().trim();
                    user.email = ((EditText) getView().findViewById(R.id.register_step_1_fragment_email)).getText().toString().trim();
                    user.mobileNumber = ((EditText) getView().findViewById(R.id.register_step_1_fragment_mobile_number)).getText().toString().trim();

                    listener.onRegister(user);
                }
            }
        });

        view.findViewById(R.id.register_step_1_fragment_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW lets the system pick an app able to open the URL.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.setting_terms_url)));
                startActivity(i);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // decodeFile returns null when the file is missing or cannot be decoded; in that case the
        // current image is left as it is.
        Bitmap selectedProfileImage = BitmapFactory.decodeFile(getActivity().getFilesDir() + "/tmp_profile.jpg");
        if(selectedProfileImage != null) ((ImageView) getView().findViewById(R.id.register_step_1_fragment_profile_image)).setImageBitmap(selectedProfileImage);

        TextView error = (TextView) getView().findViewById(R.id.register_step_1_fragment_error);
        // The message is read on every resume, so one set while the fragment is already resumed
        // appears only after it next resumes.
        if(errorMessage.isEmpty())
            error.setVisibility(View.GONE);
        else
        {
            error.setVisibility(View.VISIBLE);
            error.setText(errorMessage);
        }
    }

    /**
     * Runs every check without stopping at the first failure, so each invalid field shows its own
     * error at once; old errors are cleared first. Emails go through DimensionUtils.isValidEmail,
     * and mobile numbers must be exactly 10 characters, with no rule on which characters. Empty
     * and malformed entries share one message per field.
     */
    private boolean validateInput() {
        boolean valid = true;
        View v = getView();
        EditText firstName = (EditText) v.findViewById(R.id.register_step_1_fragment_first_name);
        EditText lastName = (EditText) v.findViewById(R.id.register_step_1_fragment_last_name);
        EditText email = (EditText) v.findViewById(R.id.register_step_1_fragment_email);
        EditText mobileNumber = (EditText) v.findViewById(R.id.register_step_1_fragment_mobile_number);

        firstName.setError(null);
        lastName.setError(null);
        email.setError(null);
        mobileNumber.setError(null);

        // Names allow only ASCII letters, spaces and hyphens. For example, "Mary-Jane" passes but
        // "José" fails. A name of spaces alone is empty.
        if (firstName.getText().toString().trim().isEmpty() || !firstName.getText().toString().matches("[A-Za-z -]+"))
        {
            valid = false;
            firstName.setError(getString(R.string.err003));
        }

        if (lastName.getText().toString().trim().isEmpty() || !lastName.getText().toString().matches("[A-Za-z -]+"))
        {
            valid = false;
            lastName.setError(getString(R.string.err004));
        }

        if (email.getText().toString().isEmpty() )
        {
            valid = false;
            email.setError(getString(R.string.err005));
        }
        else if(!DimensionUtils.isValidEmail(email.getText().toString()))
        {
            valid = false;
            email.setError(getString(R.string.err005));
        }

        if (mobileNumber.getText().toString().isEmpty() )
        {
            valid = false;
            mobileNumber.setError(getString(R.string.err006));
        }
        else if(mobileNumber.getText().toString().length() != 10)
        {
            valid = false;
            mobileNumber.setError(getString(R.string.err006));
        }

        return valid;
    }

    public void setListener(RegisterListener listener)
    {
        this.listener = listener;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public interface RegisterListener
    {
        public void onRegister(User user);
    }
}

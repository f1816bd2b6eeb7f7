/*
 * Collects a gift recipient's name and 10-character mobile number, either typed in or filled from
 * a picked contact, and forwards the gift from the "GIFT" extra to GiftQuantityActivity. The
 * contact button starts a phone picker with request code 101. onActivityResult reads the chosen
 * row, normalises the number, and fills both fields only when the result is 10 characters. The
 * action button validates first; the gift's name then moves into its title, and name and
 * mobileNumber take the entered values. Back and Up both open HomeActivity.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.dto.Gift;
import za.co.elrora.androidutils.views.BottomButtonView;

public class FriendPickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_picker_activity);

        findViewById(R.id.friend_picker_activity_friend_chooser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                // The request code 101 is matched in onActivityResult.
                startActivityForResult(contactPickerIntent, 101);
            }
        });

        BottomButtonView bbv = (BottomButtonView) findViewById(R.id.friend_picker_activity_action);
        bbv.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    Intent intent = new Intent(FriendPickerActivity.this, GiftQuantityActivity.class);
                    Gift gift = (Gift) getIntent().getSerializableExtra("GIFT");
                    // Keeps the gift's own name in title before name is reused for the recipient.
                    gift.title = gift.name;
                    gift.name = getFieldText(R.id.friend_picker_activity_name);
                    gift.mobileNumber = getFieldText(R.id.friend_picker_activity_number);
                    intent.putExtra("GIFT", gift);
                    startActivity(intent);
                    // Finishes so that Back from the quantity screen does not return here.
                    FriendPickerActivity.this.finish();
                }
            }
        });

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Clears old errors, then checks both fields independently so that both errors can show at
     * once.
     */
    private boolean validateInput() {
        boolean nameCorrect, numberCorrect;
        EditText nameEditText = (EditText) findViewById(R.id.friend_picker_activity_name);
        EditText numberEditText = (EditText) findViewById(R.id.friend_picker_activity_number);

        String name = nameEditText.getText().toString();
        String number = numberEditText.getText().toString();

        nameEditText.setError(null);
        numberEditText.setError(null);

        // The name must be non-empty and contain only letters, spaces or hyphens. "Mary-Jane"
        // passes; "O'Neil" fails.
        nameCorrect = !(name.isEmpty() || !name.matches("[A-Za-z -]+"));

        if (!nameCorrect)
            nameEditText.setError(getString(R.string.err019));

        // Only the length is checked: exactly 10 characters, the same length that onActivityResult
        // requires.
        numberCorrect = number.length() == 10;

        if (!numberCorrect) {
            numberEditText.setError(getString(R.string.err021));
        }

        return nameCorrect && numberCorrect;
    }

    private String getFieldText(int resID) {
        TextView textView = (TextView) findViewById(resID);
        CharSequence text = textView.getText();
        return text.toString();
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (reqCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    // Spaces go first so a "+27" prefix is contiguous. "+27 82 123 4567" becomes
                    // "+27821234567", then "0821234567", which is 10 characters.
                    number = number.replaceAll(" ", "");
                    number = number.replaceAll("\\+27", "0");

                    // Any other length leaves both fields untouched.
                    if (number.length() == 10) {
                        ((EditText) findViewById(R.id.friend_picker_activity_name)).setText(name);
                        ((EditText) findViewById(R.id.friend_picker_activity_number)).setText(number);
                    }
                }
                // Closed whether or not a row was found.
                cursor.close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Opens home before the default handling finishes this activity.
        startActivity(new Intent(this, HomeActivity.class));
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

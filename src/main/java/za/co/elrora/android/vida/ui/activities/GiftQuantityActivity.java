/*
 * Shows the gift passed in the intent under "GIFT" and lets the user choose a quantity from 1 to 5
 * in a spinner, keeping the total on screen equal to the gift value times that quantity. The
 * quantity field is shared by the spinner listener, which updates it, and the left button handler,
 * which copies it onto the gift and forwards the gift to GiftPaymentMethodActivity. Both the
 * action bar home item and the back key return to HomeActivity.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.dto.Gift;
import za.co.elrora.androidutils.CurrencyFormatter;
import za.co.elrora.androidutils.views.BottomButtonView;

/**
 * Allows a user to select a quantity of a gift that they want to gift
 * 
 * 
 */
public class GiftQuantityActivity extends Activity {

	/**
	 * Starts at 1 to match the first spinner entry, so a press before any selection event still
	 * sends a quantity of 1.
	 */
	private int quantity = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_quantity_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The intent must carry a Gift under "GIFT"; every read below dereferences it without a
		// check. The amount label divides value by 100 with integer division, so a value of 2550
		// shows as "R25".
		final Gift gift = (Gift) getIntent().getSerializableExtra("GIFT");

		((TextView) findViewById(R.id.gift_quantity_amount)).setText(String
				.format("R%d", gift.value.intValue() / 100));
		((TextView) findViewById(R.id.gift_quantity_title))
				.setText(gift.title);
		((TextView) findViewById(R.id.gift_quantity_number))
				.setText(gift.mobileNumber);
		((TextView) findViewById(R.id.gift_quantity_name))
				.setText(gift.name);
		((TextView) findViewById(R.id.gift_quantity_total)).setText(CurrencyFormatter
				.formatRand(gift.value.intValue()));

		Spinner spinner = (Spinner) findViewById(R.id.gift_quantity_spinner);
		spinner.setAdapter(new ArrayAdapter(this,
				R.layout.gift_quantity_spinner_view, android.R.id.text1,
				new String[] { "1", "2", "3", "4", "5" }));
		// Position is zero-based, so position 2 gives quantity 3, and a value of 5000 gives a
		// total of formatRand(15000).
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// add one to the position due to index starting at zero.
				quantity = position + 1;
				((TextView) findViewById(R.id.gift_quantity_total))
						.setText(CurrencyFormatter.formatRand(gift.value.intValue()
								* quantity));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		((BottomButtonView) findViewById(R.id.gift_quantity_action))
				.setLeftButtonOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GiftQuantityActivity.this,
									GiftPaymentMethodActivity.class);
						// This sets the quantity on the same Gift object the listeners captured,
						// so it must happen before the object is put into the new intent.
						gift.quantity = quantity;
						intent.putExtra("GIFT", gift);
						startActivity(intent);
						// Finishing removes this screen, so back from the payment screen does not
						// return here.
						finish();
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation starts HomeActivity explicitly rather than relying on the back stack, then
		// closes this screen.
		if (item.getItemId() == android.R.id.home) {
			startActivity(new Intent(this, HomeActivity.class));
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Home is started before the default back handling finishes this activity.
		startActivity(new Intent(this, HomeActivity.class));
		super.onBackPressed();
	}

}

/*
 * Lets the user choose mobile, loyalty or cash payment; each option opens its purchase screen and
 * finishes this one. Mobile payment needs a linked card, and without one a prebuilt dialog offers
 * to open AddCardActivity instead. The loyalty option is disabled when the stored balance is zero,
 * and the balance is shown formatted as Rand. The dialog is built in onCreate and dismissed in
 * onDestroy.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.androidutils.CurrencyFormatter;

public class PaymentMethodActivity extends Activity
{
	/**
	 * Assigned after the mobile click listener is set, but the listener only reads it on a click,
	 * after onCreate has finished.
	 */
	private AlertDialog linkCardDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		findViewById(R.id.payment_mobile).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Mobile payment needs a linked card
				if (getVidaApplication().getUserStore().hasCard()){
					startActivity(new Intent(PaymentMethodActivity.this, CardPurchaseActivity.class));
					finish();
				}
				else{
					linkCardDialog.show();
				}
			}
		});

		findViewById(R.id.payment_loyalty).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(PaymentMethodActivity.this, LoyaltyPurchaseActivity.class));
				finish();
			}
		});


		findViewById(R.id.payment_cash).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(PaymentMethodActivity.this, CashPurchaseActivity.class));
				finish();
			}
		});

		linkCardDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.link_card)
		.setMessage(getString(R.string.err022)).setPositiveButton(R.string.link_card_caps, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Opens AddCardActivity without finishing, so this screen stays beneath it.
				Intent intent = new Intent(PaymentMethodActivity.this, AddCardActivity.class);
				startActivity(intent);
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			// Cancel only closes the dialog.
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

			}
		}).create();

		int loyaltyBalance = getVidaApplication().getUserStore().getLoyaltyBalance();
		// Only a balance of exactly zero disables the loyalty option; the formatted balance is
		// shown either way.
		if (loyaltyBalance == 0){
			findViewById(R.id.payment_loyalty).setEnabled(false);
		}

		((TextView)findViewById(R.id.payment_loyalty_balance)).setText(CurrencyFormatter.formatRand(loyaltyBalance));
	}

	private VidaApplication getVidaApplication()
	{
		return ((VidaApplication)getApplication());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId()){
			case android.R.id.home:
				// Up acts like back: finish, then fall through to the superclass result.
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy()
	{
		// Dismissed here so the dialog's window does not outlive the activity.
		linkCardDialog.dismiss();
		super.onDestroy();
	}
}

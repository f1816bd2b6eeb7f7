/*
 * Home screen that shows the loyalty balance, the user's name and profile image, and action bar
 * icons badged with unread message and new voucher counts. Three local broadcast receivers are
 * registered in onResume and unregistered in onPause, so they only run while the screen is in the
 * foreground. The message and inbox receivers rebuild the menu and drawer. The loyalty receiver
 * rewrites the balance text. An optional "SHOW_OVERLAY" intent extra opens the Overlay activity on
 * the first resume.
 */
package za.co.elrora.android.vida.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.UserSessionStore;
import za.co.elrora.android.vida.util.BadgeIcons;
import za.co.elrora.androidutils.CurrencyFormatter;
import za.co.elrora.androidutils.views.BottomButtonView;

/**
 * Home screen showing the user's loyalty balance and profile
 * 
 * 
 */
public class HomeActivity extends BaseActivity {

	/**
	 * Created once in onCreate so that onPause can unregister the same instance that onResume
	 * registered.
	 */
	private BroadcastReceiver messageReceiver;
	private BroadcastReceiver inboxReceiver;
	private BroadcastReceiver loyaltyReceiver;
	/**
	 * Read from the launching intent and cleared once the overlay is shown, so later resumes of
	 * this instance do not open it again.
	 */
	private boolean showOverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);

		messageReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				invalidateOptionsMenu();
				refreshDrawer();
			}
		};

		inboxReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				invalidateOptionsMenu();
				refreshDrawer();
			}

		};

		loyaltyReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				((TextView) findViewById(R.id.home_loyalty)).setText(CurrencyFormatter
						.formatRand(getVidaApplication().getUserStore().getLoyaltyBalance()));
			}

		};

		((BottomButtonView) findViewById(R.id.home_pay_action))
				.setLeftButtonOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(HomeActivity.this,
								PaymentMethodActivity.class));
					}
				});

		// hasExtra being true guarantees getExtras() is non-null for the boolean read.
		showOverlay = getIntent().hasExtra("SHOW_OVERLAY")
				&& getIntent().getExtras().getBoolean("SHOW_OVERLAY", false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		invalidateOptionsMenu();

		// Registering in onResume pairs with unregistering in onPause, so no receiver outlives the
		// visible period.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				messageReceiver,
				new IntentFilter(getString(R.string.message_updated_intent)));

		// This filter uses the same action as the message receiver, so one broadcast triggers
		// both, and the menu and drawer refresh twice.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				inboxReceiver,
				new IntentFilter(getString(R.string.message_updated_intent)));

		LocalBroadcastManager.getInstance(this).registerReceiver(
				loyaltyReceiver,
				new IntentFilter(
						getString(R.string.loyalty_updated_intent)));

		// Balance, name and image are read again on every resume, so changes made on other screens
		// show when the user returns. The "%S" format uppercases the name, so "abc" is shown as
		// "ABC!".
		UserSessionStore store = getVidaApplication().getUserStore();

		((TextView) findViewById(R.id.home_loyalty)).setText(CurrencyFormatter
				.formatRand(store.getLoyaltyBalance()));
		((TextView) findViewById(R.id.home_user_name)).setText(String.format(
				"%S!", store.getSessionName()));

		if (store.hasProfileImage()) {
			((ImageView) findViewById(R.id.home_profile_image))
					.setImageBitmap(store.getProfileImage());
		} else {
			((ImageView) findViewById(R.id.home_profile_image))
					.setImageResource(R.drawable.img_profile_avatar);
		}

		// The flag is reset right after starting Overlay, so this fires at most once per instance.
		if (showOverlay) {
			startActivity(new Intent(this, Overlay.class));
			showOverlay = false;
		}

		invalidateOptionsMenu();
	}

	@Override
	protected void onPause() {
		// Each receiver is unregistered before super.onPause, undoing the three registrations made
		// in onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				messageReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				inboxReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				loyaltyReceiver);
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_menu, menu);
		return true;
	}

	/**
	 * Runs again after each invalidateOptionsMenu call, so the badges follow the store counts
	 * whenever a receiver fires or the screen resumes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.home_messages).setIcon(
				BadgeIcons.createBadgeIcon(
						getVidaApplication().getUserStore().getUnreadMessageCount(),
						R.drawable.ab_inbox, this));
		menu.findItem(R.id.home_vouchers).setIcon(
				BadgeIcons.createBadgeIcon(getVidaApplication().getUserStore().getNewVoucherCount(),
						R.drawable.ab_voucher, this));

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Both menu targets finish this activity, so the next screen has to open HomeActivity
		// again to come back.
		case R.id.home_vouchers:
			startActivity(new Intent(this, VoucherActivity.class));
			finish();
			// result comes from the default handling below
			break;
		case R.id.home_messages:
			startActivity(new Intent(this, InboxActivity.class));
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}

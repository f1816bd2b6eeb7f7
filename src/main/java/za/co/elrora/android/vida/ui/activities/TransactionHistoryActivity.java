/*
 * Shows the user's transactions from the user store in a list that a search box narrows by store
 * name. allTransactions keeps the full list and visibleTransactions the rows the adapter reads;
 * both start as the same list, and each query change rebuilds visibleTransactions from
 * allTransactions and notifies the adapter. Each row shows the store name, an amount, a
 * reformatted date, any loyalty earned and an icon chosen by tender type.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.SearchManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.dto.Transaction;
import za.co.elrora.androidutils.CurrencyFormatter;
import za.co.elrora.android.vida.util.ErrorLogger;

/**
 * This class is responsible for listing out the transactions
 */
public class TransactionHistoryActivity extends BaseActivity {

	private final TransactionAdapter transactionAdapter = new TransactionAdapter();
	private List<Transaction> visibleTransactions;
	private List<Transaction> allTransactions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.transaction_history_activity);

		// Both fields start as one list; search replaces only visibleTransactions, so
		// allTransactions stays the full list.
		visibleTransactions = allTransactions = getVidaApplication().getUserStore().getTransactions().transactions;
		ListView listView = (ListView) findViewById(R.id.transaction_history_activity_list);
		listView.setAdapter(transactionAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu, menu);

		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(new OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				// Empty text restores all rows; a non-empty query keeps rows whose store name
				// contains it ignoring case.
				if (query.isEmpty()) {
					visibleTransactions = allTransactions;
				} else {
					// With no transactions the full list, null or empty, is shown as is; getCount
					// treats null as zero rows.
					if (allTransactions != null && allTransactions.size() > 0) {
						List<Transaction> queryTransactions = new ArrayList<Transaction>();
						for (Transaction transcation : allTransactions) {
							// Transactions without a store name match by the fallback name that
							// rows show them under.
							if ((transcation.store.name != null ? transcation.store.name : getString(R.string.vida_love)).toLowerCase().contains(query.toLowerCase())) {
								queryTransactions.add(transcation);
							}
						}
						visibleTransactions = queryTransactions;
					} else {
						visibleTransactions = allTransactions;
					}
				}
				transactionAdapter.notifyDataSetChanged();
				return false;
			}
		});

		return true;
	}

	private class TransactionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return visibleTransactions == null ? 0 : visibleTransactions.size();
		}

		@Override
		public Object getItem(int position) {
			return getTransaction(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are transaction ids, not positions.
			return getTransaction(position).id;
		}

		public Transaction getTransaction(int position) {
			return visibleTransactions.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			// A recycled row is reused when offered, so every view below is set on each call.
			if (convertView == null) {
				LayoutInflater layoutInflater = getLayoutInflater();
				view = layoutInflater.inflate(R.layout.transaction_view, parent, false);
			} else {
				view = convertView;
			}

			Transaction transaction = getTransaction(position);

			// Writes the fallback name back into the transaction object.
			if (transaction.store.name == null) {
				transaction.store.name = getString(R.string.vida_love);
			}

			TextView vendorView = (TextView) view.findViewById(R.id.transaction_view_store);
			vendorView.setText(transaction.store.name.toUpperCase());

			TextView amountView = (TextView) view.findViewById(R.id.transaction_view_amount);
			// This processed amount is replaced by the basket amount below when the tender is none
			// of the three listed types.
			amountView.setText(CurrencyFormatter.formatRand(transaction.processedAmount));

			try {
				// Parses createDate with a numeric zone offset such as +0200 and re-formats it as
				// time then date in the device's default time zone.
				SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
				Date dateToParse = simpleDateFormatter.parse(transaction.createDate);
				TextView dateView = (TextView) view.findViewById(R.id.transaction_view_date);
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm | dd/MM/yyyy");
				dateView.setText(sdf.format(dateToParse));
			} catch (ParseException e) {
				// An unparseable date is logged and shown as its raw text, so the row still
				// renders.
				ErrorLogger.log(TransactionHistoryActivity.this, "TransactionHistoryActivity", e.getMessage(), e);
				TextView dateView = (TextView) view.findViewById(R.id.transaction_view_date);
				dateView.setText(transaction.createDate);
			}

			TextView earnedView = (TextView) view.findViewById(R.id.transaction_view_earned);
			if (transaction.loyaltyEarned > 0) {
				earnedView.setVisibility(View.VISIBLE);
				earnedView.setText(getString(R.string.loyalty_earned, CurrencyFormatter.formatRand(transaction.loyaltyEarned)));
			} else {
				// INVISIBLE rather than GONE, so the row keeps the same layout whether or not
				// loyalty was earned.
				earnedView.setVisibility(View.INVISIBLE);
			}

			// A switch on a null String throws NullPointerException, so a null tender becomes an
			// empty string here, changing the transaction object itself, and takes the default
			// branch.
			if (transaction.tender == null) {
				transaction.tender = "";
			}
			
			// Cash is the icon for any tender not listed below.
			int icon = R.drawable.ic_payment_method_cash;
			switch (transaction.tender) {
				case "CARD":
					icon = R.drawable.ic_payment_method_mobile;
					break;
				case "LOYALTY":
					icon = R.drawable.ic_payment_method_loyalty;
					break;
				case "COUPON":
					icon = R.drawable.ic_payment_method_vouchers;
					break;
				default:
					// Any other tender, the empty one included, keeps the cash icon and shows the
					// basket amount instead of the processed amount.
					amountView.setText(CurrencyFormatter.formatRand(transaction.basketAmount));
					break;
			}
			
			((ImageView) view.findViewById(R.id.transaction_view_icon)).setImageResource(icon);

			return view;
		}

	}
}

/*
 * Lists stores in a searchable list and lets the user narrow it to the stores of one voucher
 * campaign. The voucherId field drives refreshStores: -1 means no filter and shows the stores
 * cached in the user store, while any other id loads stores from the API in a background task.
 * allStores holds the current full result and visibleStores the part matching the search box.
 * StoreAdapter reads visibleStores on each call, so every change to it is followed by
 * notifyDataSetChanged. A filter dialog built once in onCreate lists the names in campaignNames,
 * which its own search field rebuilds, and picking or clearing a campaign sets voucherId and
 * reloads.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.Campaign;
import za.co.elrora.android.vida.model.dto.Store;
import za.co.elrora.android.vida.model.dto.StoresResponse;

/**
 * This class is responsible for displaying the list of stores
 */
public class StoreLocatorActivity extends BaseActivity {

	private final StoreAdapter storeAdapter = new StoreAdapter();
	/**
	 * The rows StoreAdapter shows: either the same list object as allStores or a filtered copy
	 * built by the search box.
	 */
	private List<Store> visibleStores;
	/**
	 * The latest full result for the current voucher filter; the search box always filters from
	 * this list, not from visibleStores.
	 */
	private List<Store> allStores;
	private List<Campaign> campaigns;
	/**
	 * Upper-cased names of the campaigns the dialog currently lists, in campaigns order; each
	 * search keystroke replaces this list rather than editing it.
	 */
	private ArrayList<String> campaignNames;
	private AlertDialog filterDialog;
	private CampaignAdapter campaignAdapter;
	/**
	 * -1 means no voucher filter; any other value is the chosen campaign's id and makes
	 * refreshStores ask the API.
	 */
	private long voucherId = -1L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.store_locator_list);
		ListView listView = (ListView) findViewById(R.id.store_locator_list_view);
		listView.setEmptyView(findViewById(R.id.store_locator_empty_view));

		// A caller can open the screen already filtered to one voucher; without the extra the -1
		// default stays.
		if (getIntent().hasExtra("VOUCHER_ID")) {
			voucherId = getIntent().getLongExtra("VOUCHER_ID", -1L);
		}
		// Runs before the adapter is attached, so in the unfiltered case the lists are already set
		// when the ListView first asks for rows.
		refreshStores();

		listView.setAdapter(storeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent storeDetailsIntent = new Intent(StoreLocatorActivity.this, StoreDetailActivity.class);
				// Tells the detail screen whether this list came from a voucher filter.
				storeDetailsIntent.putExtra("FILTERED", voucherId != -1L);
				// The store is taken by position from the adapter, so it is the tapped row of the
				// current visibleStores, search included.
				StoreAdapter adapter = (StoreAdapter) parent.getAdapter();
				storeDetailsIntent.putExtra("STORE", adapter.getStore(position));
				startActivity(storeDetailsIntent);
			}
		});

		// With no vouchers the campaign list is empty, so the name loops and CampaignAdapter work
		// with zero rows.
		if (getVidaApplication().getUserStore().getVouchers() == null) {
			campaigns = new ArrayList<Campaign>();
		} else {
			campaigns = getVidaApplication().getUserStore().getVouchers().campaigns;
		}

		campaignNames = new ArrayList<String>();

		for (int i = 0; i < campaigns.size(); i++) {
			campaignNames.add(campaigns.get(i).name.toUpperCase());
		}

		LayoutInflater inflater = getLayoutInflater();
		// The dialog view is inflated once, so its search text and list stay the same between
		// showings of the dialog.
		View filterDialogView = inflater.inflate(R.layout.store_dialog, null);
		EditText searchField = (EditText) filterDialogView.findViewById(R.id.store_dialog_search);
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String arg0 = s.toString();
				// Empty text restores every name; otherwise a campaign is kept when its
				// lower-cased name contains the lower-cased text, e.g. typing "deal" keeps a
				// campaign named Summer Deal, listed as SUMMER DEAL.
				if (arg0.isEmpty()) {
					campaignNames = new ArrayList<String>();
					for (int i = 0; i < campaigns.size(); i++) {
						campaignNames.add(campaigns.get(i).name.toUpperCase());
					}
				} else {
					campaignNames = new ArrayList<String>();

					for (int i = 0; i < campaigns.size(); i++) {
						if (campaigns.get(i).name.toUpperCase().toLowerCase().contains(arg0.toLowerCase())) {
							campaignNames.add(campaigns.get(i).name.toUpperCase());
						}
					}
				}
				// CampaignAdapter reads the campaignNames field on each call, so replacing the
				// list and notifying is enough.
				campaignAdapter.notifyDataSetChanged();
			}

			@Override
			public void afterTextChanged(Editable s) {
			};
		});

		// Created after the watcher is registered; the watcher only reaches it on a text change,
		// which comes once the dialog is shown.
		campaignAdapter = new CampaignAdapter();
		final ListView campaignList = (ListView) filterDialogView.findViewById(R.id.store_dialog_list);
		campaignList.setAdapter(campaignAdapter);
		campaignList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position counts only the names left by the search, so campaignAt maps it
				// back to a campaign by name before its id becomes the filter.
				voucherId = campaignAt(position).id;
				refreshStores();
				filterDialog.dismiss();
			}
		});

		// Built once with the dark device theme; the Clear button sets voucherId back to -1, so
		// refreshStores shows the cached store list again.
		filterDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.choose_a_voucher).setView(filterDialogView)
				.setNegativeButton(R.string.clear, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						voucherId = -1L;
						refreshStores();
					}
				}).create();
	}

	private void refreshStores() {
		if (voucherId == -1L) {
			VidaApplication application = getVidaApplication();
			StoresResponse storesResponse = application.getUserStore().getStores();

			if (storesResponse == null) {
				// With no cached stores both fields point at one empty list, so the ListView shows
				// its empty view.
				visibleStores = allStores = new ArrayList<Store>();
			} else {
				if (application.hasLocation()) {
					// The last known location is handed to the response before its alphabetic list
					// is read.
					storesResponse.setLocation(application.getLastLocation());
				}

				visibleStores = allStores = storesResponse.getAlphabeticStores();
			}

			storeAdapter.notifyDataSetChanged();
		} else {
			// Stores for a voucher come from the API off the main thread, while onPreExecute and
			// onPostExecute run on the main thread and swap the progress view in and out.
			new AsyncTask<String, Void, StoresResponse>() {
				// Copies voucherId when the task is created, so a reply can be compared with the
				// filter in force when it arrives, after the user may have picked another voucher
				// or cleared it.
				private final long requestedVoucherId = voucherId;

				@Override
				protected void onPreExecute() {
					// The empty view is hidden too, so it does not show while the list is hidden
					// and loading.
					findViewById(R.id.store_locator_empty_view).setVisibility(View.GONE);
					findViewById(R.id.store_locator_list_view).setVisibility(View.GONE);
					findViewById(R.id.store_locator_progress).setVisibility(View.VISIBLE);
				}

				protected StoresResponse doInBackground(String... params) {
					return fetchStores(params);
				}

				protected void onPostExecute(StoresResponse storesResponse) {
					this.showStores(storesResponse);
				};

				protected StoresResponse fetchStores(String... params) {
					// Reads the voucherId the task was started for.
					return getVidaApplication().getApiManager().getStores(requestedVoucherId);
				}

				protected void showStores(StoresResponse storesResponse) {
					findViewById(R.id.store_locator_list_view).setVisibility(View.VISIBLE);
					findViewById(R.id.store_locator_progress).setVisibility(View.GONE);

					// On a non-200 response, or once the filter has changed, the previous list
					// stays, and the progress view is still hidden.
					if (storesResponse.response.httpCode == 200 && requestedVoucherId == voucherId) {
						VidaApplication application = getVidaApplication();
						if (application.hasLocation()) {
							storesResponse.setLocation(application.getLastLocation());
						}
						// A matching reply replaces both lists, so any search narrowing applied
						// earlier is not reapplied until the search text changes.
						visibleStores = allStores = storesResponse.getAlphabeticStores();
						storeAdapter.notifyDataSetChanged();
					}
				};

			}.execute();
		}

		// Runs straight away in both branches, before any reply, so the menu is rebuilt and the
		// filter icon follows the new voucherId.
		invalidateOptionsMenu();
	}

	/**
	 * The campaign of a shown row: a search leaves out names, so it is found by its name.
	 */
	private Campaign campaignAt(int position) {
		// Compares upper-cased names, so when two campaigns share a name the first one in
		// campaigns is returned.
		for (Campaign campaign : campaigns) {
			if (campaign.name.toUpperCase().equals(campaignNames.get(position))) {
				return campaign;
			}
		}
		// Reached only when no campaign name equals the shown one; the position is then used as an
		// index into the full campaigns list.
		return campaigns.get(position);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_filter_menu, menu);

		SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(new OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves a submit to the SearchView's default handling; filtering
				// already happens as the text changes.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				// Empty text restores the full list; otherwise a store stays when its name or
				// address contains the query ignoring case, e.g. "main" keeps a store on Main
				// Road.
				if (query.isEmpty()) {
					visibleStores = allStores;
				} else {
					// With no stores loaded the full list, null or empty, is shown as is; getCount
					// treats null as zero rows.
					if (allStores != null && allStores.size() > 0) {
						List<Store> queryStores = new ArrayList<Store>();
						for (Store store : allStores) {
							if (store.name.toLowerCase().contains(query.toLowerCase()) || store.address.toLowerCase().contains(query.toLowerCase())) {
								queryStores.add(store);
							}
						}
						visibleStores = queryStores;
					} else {
						visibleStores = allStores;
					}
				}
				storeAdapter.notifyDataSetChanged();
				return false;
			}
		});

		MenuItem filterItem = menu.findItem(R.id.filter);

		// The filter item is disabled when there are no campaigns to choose; when a voucher is
		// selected it gets the red icon instead.
		if (getVidaApplication().getUserStore().getVouchers() == null || getVidaApplication().getUserStore().getVouchers().campaigns.size() == 0) {
			filterItem.setEnabled(false);
			filterItem.setIcon(R.drawable.ab_filter_disabled);
		} else {
			if (voucherId != -1L) {
				filterItem.setIcon(R.drawable.ab_filter_red);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
			case R.id.filter:
				// Shows the dialog built in onCreate; any other item is handled by BaseActivity.
				filterDialog.show();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	private class StoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A list not yet set counts as zero rows.
			return visibleStores == null ? 0 : visibleStores.size();
		}

		@Override
		public Object getItem(int position) {
			return getStore(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids come from the store id, not the position.
			return getStore(position).id;
		}

		public Store getStore(int position) {
			return visibleStores.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			// A recycled row is reused when the ListView offers one, so every field below is set
			// on each call.
			if (convertView == null) {
				LayoutInflater layoutInflater = getLayoutInflater();
				view = layoutInflater.inflate(R.layout.store_view, parent, false);
			} else {
				view = convertView;
			}

			Store store = getStore(position);
			TextView storeNameView = (TextView) view.findViewById(R.id.store_view_store_name);
			storeNameView.setText(store.name.toUpperCase());

			TextView distanceView = (TextView) view.findViewById(R.id.store_view_distance);
			if (store.hasDistance()) {
				distanceView.setVisibility(View.VISIBLE);
				// Under 1000 shows metres; otherwise kilometres with one truncated decimal, e.g.
				// 2345 gives 2345 / 1000 = 2 and 345 / 100 = 3, shown as 2.3 km.
				if (store.distance < 1000) {
					distanceView.setText(String.format("%d m", store.distance.intValue()));
				} else {
					distanceView.setText(String.format("%d.%d km", store.distance.intValue() / 1000, (store.distance.intValue() % 1000) / 100));
				}
			} else {
				// Hidden rather than left blank, which also clears a distance left over from a
				// recycled row.
				distanceView.setVisibility(View.GONE);
			}

			return view;
		}

	}

	private class CampaignAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return campaignNames.size();
		}

		@Override
		public Object getItem(int position) {
			return getCampaignName(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, since the rows hold bare names rather than campaigns.
			return position;
		}

		public String getCampaignName(int position) {
			return campaignNames.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			if (convertView == null) {
				LayoutInflater layoutInflater = getLayoutInflater();
				// Uses the platform one-line item layout, whose text view is text1.
				view = layoutInflater.inflate(android.R.layout.simple_list_item_1, null);
			} else {
				view = convertView;
			}

			TextView storeNameView = (TextView) view.findViewById(android.R.id.text1);
			storeNameView.setText(getCampaignName(position));
			storeNameView.setTextAppearance(StoreLocatorActivity.this, R.style.Text_Medium_Normal_White);
			// Highlights the selected voucher.
			if (campaignAt(position).id == voucherId) {
				storeNameView.setBackgroundColor(getResources().getColor(R.color.black_30));
			} else {
				// Colour 0 is fully transparent, so a recycled row loses any highlight it had
				// before.
				storeNameView.setBackgroundColor(0);
			}

			return view;
		}
	}
}

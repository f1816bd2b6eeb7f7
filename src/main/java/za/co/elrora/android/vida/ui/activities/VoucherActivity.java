/*
 * Lists voucher campaigns and lets the user narrow them to one store. With no store chosen, the
 * list shows the campaigns cached in the user store. Choosing a store in the filter dialog instead
 * fetches that store's campaigns on a background thread. refreshVouchers is the single path that
 * replaces campaigns, notifies CampaignAdapter and refreshes the filter icon; it runs on create,
 * on resume, on a store pick and on clear. The dialog's search box rebuilds storeNames and
 * shownStores together, StoreAdapter reads both by position, and the listed campaign ids are added
 * to the user store's seen ids on every pause.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.crypto.ImageTransform;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.Campaign;
import za.co.elrora.android.vida.model.dto.Store;
import za.co.elrora.android.vida.model.dto.StoresResponse;
import za.co.elrora.android.vida.model.dto.UserCouponCampaignsResponse;

public class VoucherActivity extends BaseActivity {
    /**
     * CampaignAdapter reads the campaigns field directly, so every replacement of campaigns must
     * be followed by notifyDataSetChanged for the list to change.
     */
    private final CampaignAdapter campaignAdapter = new CampaignAdapter();

    /**
     * Names of the stores matching the current search; StoreAdapter takes its row count and labels
     * from this list.
     */
    private ArrayList<String> storeNames;
    // stores matching the current search, in the same order as storeNames
    private List<Store> shownStores;
    private StoreAdapter storeAdapter;
    /**
     * The full alphabetical store list, never filtered; every search starts again from it.
     */
    private List<Store> stores;

    private List<Campaign> campaigns;

    private AlertDialog storeDialog;

    /**
     * -1 means no store filter. Any other value is the id of the chosen store and decides whether
     * refreshVouchers reads the cache or calls the server.
     */
    private long storeId = -1;
    /**
     * Loaded in onCreate before the list draws any rows, extended in onPause, and written back to
     * the user store.
     */
    private List seenCampaignIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_locator_list);
        seenCampaignIds = getVidaApplication().getUserStore().getSeenVouchers();

        ListView listView = (ListView) findViewById(R.id.store_locator_list_view);
        TextView empty = (TextView) findViewById(R.id.store_locator_empty_view);
        empty.setText(R.string.no_vouchers_found);
        // The empty view appears whenever the adapter counts zero rows, including while campaigns
        // is still null during a store fetch.
        listView.setEmptyView(empty);

        VidaApplication vidaApplication = getVidaApplication();
        listView.setAdapter(campaignAdapter);
        // A STORE_ID extra starts the screen already filtered. For example, a value of 42 makes
        // the first refreshVouchers fetch the campaigns of store 42.
        if(getIntent().hasExtra("STORE_ID")){
            storeId = getIntent().getLongExtra("STORE_ID", -1);
        }
        refreshVouchers();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(VoucherActivity.this, VoucherDetailActivity.class);
                // When the list is filtered by a store, HIDE_STORES tells the detail screen to
                // leave out its store menu.
                intent.putExtra("VOUCHER", ((CampaignAdapter) adapterView.getAdapter()).getCampaign(position));
                if(storeId != -1)
                    intent.putExtra("HIDE_STORES", true);
                VoucherActivity.this.startActivity(intent);
            }
        });
        // stores & dialog
        StoresResponse storesResponse = vidaApplication.getUserStore().getStores();
        // With no cached stores, the list is empty, so the dialog loops below run zero times and
        // onCreateOptionsMenu disables the filter.
        if(storesResponse == null){
            stores = new ArrayList<Store>();
        } else {
            // The last known location is handed to the response before the alphabetical list is
            // taken from it, and only when one exists.
            if (vidaApplication.hasLocation()) {
                storesResponse.setLocation(vidaApplication.getLastLocation());
            }
            stores = storesResponse.getAlphabeticStores();
        }

        // Both lists start as full copies in the same order, so the dialog first shows every store
        // and position i means the same store in each.
        storeNames = new ArrayList<String>();
        shownStores = new ArrayList<Store>();
        for (int i = 0; i < stores.size(); i++) {
            storeNames.add(stores.get(i).name);
            shownStores.add(stores.get(i));
        }

        View view = getLayoutInflater().inflate(R.layout.store_dialog, null);
        EditText search = (EditText) view.findViewById(R.id.store_dialog_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Each change replaces both lists rather than clearing them, keeping their
                // positions aligned. Empty text restores every store; otherwise a case-insensitive
                // substring match on the name is used, so "park" keeps both "PARKVIEW" and
                // "Lakepark".
                String searchString = charSequence.toString();
                if (searchString.isEmpty()) {
                    storeNames = new ArrayList<String>();
                    shownStores = new ArrayList<Store>();
                    for (int p = 0; p < stores.size(); p++) {
                        storeNames.add(stores.get(p).name);
                        shownStores.add(stores.get(p));
                    }
                } else {
                    storeNames = new ArrayList<String>();
                    shownStores = new ArrayList<Store>();
                    for (int p = 0; p < stores.size(); p++) {
                        if (stores.get(p).name.toLowerCase().contains(searchString.toLowerCase())) {
                            storeNames.add(stores.get(p).name);
                            shownStores.add(stores.get(p));
                        }
                    }
                }
                // storeAdapter is assigned further down in onCreate, but this listener only fires
                // on typing in the dialog, which cannot be shown before onCreate completes.
                storeAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        storeAdapter = new StoreAdapter();
        ListView storeList = (ListView) view.findViewById(R.id.store_dialog_list);
        storeList.setAdapter(storeAdapter);
        storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tapped position indexes the filtered rows, so the store is read from
                // shownStores, not from stores. The id is set before refreshVouchers, which reads
                // it.
                storeId = shownStores.get(position).id;
                refreshVouchers();
                storeDialog.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.choose_a_store)
                .setView(view)
                .setNegativeButton(R.string.clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The Clear button drops the store filter and reloads the cached
                        // campaigns. AlertDialog buttons dismiss the dialog on their own.
                        storeId = -1;
                        refreshVouchers();
                    }
                });
        storeDialog = builder.create();
    }

    private void refreshVouchers() {
        final VidaApplication vidaApplication = getVidaApplication();
        // With no store filter the update is synchronous: campaigns come from the cached response,
        // or become an empty list when nothing is cached.
        if(storeId == -1) {
            if(vidaApplication.getUserStore().getVouchers() == null ){
                campaigns = new ArrayList<Campaign>();
            }else{
                campaigns = vidaApplication.getUserStore().getVouchers().campaigns;
            }
            campaignAdapter.notifyDataSetChanged();
        } else {
            // With a store filter, the request runs off the main thread and the result is applied
            // in onPostExecute on the main thread. Any other failure leaves the current list
            // unchanged.
            new AsyncTask<String, Void, UserCouponCampaignsResponse>() {
                private final long requestedStoreId = storeId;

                @Override
                protected UserCouponCampaignsResponse doInBackground(String... params) {
                    return vidaApplication.getApiManager().getUserVouchers(requestedStoreId);
                }

                @Override
                protected void onPostExecute(final UserCouponCampaignsResponse response) {
                    // A result for a store that is no longer picked is dropped.
                    if (requestedStoreId != storeId) {
                        return;
                    }
                    if (response.response.httpCode == 200) {
                        campaigns = response.campaigns;
                        campaignAdapter.notifyDataSetChanged();
                    } else if(response.response.code == 2015) {
                        // sessionDialog is not declared here, so it comes from BaseActivity; a
                        // response code of 2015 shows it instead of updating the list.
                        sessionDialog.show();
                    }
                }
            }.execute();
        }
        // This runs at once, before any background fetch returns, so the filter icon follows
        // storeId immediately.
        invalidateOptionsMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already called refreshVouchers, so a fresh start refreshes twice; later resumes
        // pick up changes to the cached campaigns.
        refreshVouchers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_menu, menu);
        MenuItem filterMenu = menu.findItem(R.id.filter);
        // The filter is disabled when no stores are cached or the cached list is empty. Otherwise
        // a red icon marks an active store filter, and the menu resource's own icon is left in
        // place when none is set.
        if(getVidaApplication().getUserStore().getStores() == null || getVidaApplication().getUserStore().getStores().stores.size() == 0) {
            filterMenu.setEnabled(false);
            filterMenu.setIcon(R.drawable.ab_filter_disabled);
        } else {
            if(storeId != -1){
                filterMenu.setIcon(R.drawable.ab_filter_red);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.filter:
                storeDialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        storeDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // campaigns can still be null here if a store fetch has not returned yet.
        if(campaigns != null){
            for (Campaign campaign : campaigns) {
                if (!seenCampaignIds.contains((double) campaign.id))
                    seenCampaignIds.add((double) campaign.id);
            }
        }
        // The list is written back on every pause, even when nothing was added.
        getVidaApplication().getUserStore().saveSeenVouchers(seenCampaignIds);
        super.onPause();
    }

    private class StoreAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // storeNames and shownStores are always replaced together, so this count also bounds
            // the shownStores lookup in getView.
            return storeNames.size();
        }

        @Override
        public Object getItem(int i) {
            return getStoreName(i);
        }

        public String getStoreName(int position) {
            return storeNames.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Rows have no stable id, so the position doubles as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused, so every property set below is set on each call and
            // nothing is left over from an earlier store.
            if (view == null) {
                view = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
            }
            TextView text = (TextView) view.findViewById(android.R.id.text1);
            text.setText(getStoreName(i).toUpperCase());
            text.setTextAppearance(VoucherActivity.this, R.style.Text_Medium_Normal_White);
            // The selected store is shaded by comparing ids, and other rows are set back to
            // transparent so a recycled row cannot keep the shading.
            if (shownStores.get(i).id == storeId) {
                text.setBackgroundColor(getResources().getColor(R.color.black_30));
            } else {
                text.setBackgroundColor(Color.TRANSPARENT);
            }
            return view;
        }
    }

    private class CampaignAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // campaigns is null until the first refresh completes, and the list then shows its
            // empty view.
            if(campaigns == null)
                return 0;
            else
                return campaigns.size();
        }

        @Override
        public Object getItem(int i) {
            return getCampaign(i);
        }

        public Campaign getCampaign(int position) {
            return campaigns.get(position);
        }

        @Override
        public long getItemId(int i) {
            // The campaign id serves as the row id.
            return getCampaign(i).id;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.voucher_view, null);
            }

            Campaign campaign = getCampaign(i);
            if(!seenCampaignIds.contains((double) campaign.id))
                view.findViewById(R.id.voucher_logo_new).setVisibility(View.VISIBLE);
            else
                view.findViewById(R.id.voucher_logo_new).setVisibility(View.GONE);

            TextView name = ((TextView) view.findViewById(R.id.voucher_name));
            name.setText(campaign.name.toUpperCase());

            try {
                // The server timestamp has seconds and a numeric offset such as +0200. It is shown
                // as day/month/year in the device's default time zone, and a value that fails to
                // parse is shown unchanged.
                SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                ((TextView) view.findViewById(R.id.voucher_expiry)).setText(getString(R.string.valid_until, displayDateFormat.format(dbDateFormat.parse(campaign.expiryDate))));
            } catch (ParseException pe) {
                ((TextView) view.findViewById(R.id.voucher_expiry)).setText(getString(R.string.valid_until, campaign.expiryDate));
            }

            TextView count = ((TextView) view.findViewById(R.id.voucher_count));
            // The count is shown only when positive and hidden otherwise, so a recycled row cannot
            // keep an earlier campaign's count.
            if (campaign.totalCouponsIssued > 0) {
                count.setVisibility(View.VISIBLE);
                count.setText(String.valueOf(campaign.totalCouponsIssued));
            } else {
                count.setVisibility(View.GONE);
            }
            // Picasso loads the logo asynchronously through ImageTransform into this row's image
            // view.
            Picasso.with(VoucherActivity.this).load(campaign.imageUrl).transform(new ImageTransform()).into((ImageView) view.findViewById(R.id.voucher_logo));
            return view;
        }
    }
}

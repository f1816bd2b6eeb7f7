/*
 * Shows one store passed in the intent under "STORE": its title, address, trading hours and
 * contact number, plus a map marker at its coordinates. Tapping the map opens MapsActivity with
 * the same store. The bottom button opens VoucherActivity for the store's id. initMap runs from
 * both onCreate and onResume and sets the map up only once, the first time the map fragment
 * returns a non-null map.
 */
package za.co.elrora.android.vida.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.dto.Store;
import za.co.elrora.androidutils.views.BottomButtonView;

public class StoreDetailActivity extends FragmentActivity {

    /**
     * onCreate dereferences this without a check, so the intent must carry it.
     */
    private Store store;

    /**
     * Stays null until the map fragment supplies a map. While it is null, initMap keeps retrying.
     */
    private GoogleMap map;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.store_detail);

        store = (Store) getIntent().getSerializableExtra("STORE");

        // Set the store title
        final TextView storeTitle = (TextView) findViewById(R.id.store_detail_title);
        // The name is lower-cased before "vida" is removed so that any casing matches, then
        // upper-cased. For example, "Vida Sandton" becomes " sandton", then "SANDTON".
        storeTitle.setText(store.name.toLowerCase().replaceAll("vida", "").trim().toUpperCase());

        // Set the store address
        final TextView storeAddress = (TextView) findViewById(R.id.store_detail_address);
        // Each comma-and-space becomes a line break, so "1 Main Rd, Town" shows on two lines.
        storeAddress.setText(store.address.replaceAll(", ", "\n"));

        // Set the trading hours
        final TextView tradingHours = (TextView) findViewById(R.id.store_detail_trading_hours);
        tradingHours.setText(store.tradingHours);

        // Set the contact number
        final TextView contactNumber = (TextView) findViewById(R.id.store_detail_contact_number);
        contactNumber.setText(store.contactNumber);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // First attempt; onResume calls it again in case the map was not ready yet.
        initMap();

        findViewById(R.id.store_detail_map_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent intent = new Intent(StoreDetailActivity.this, MapsActivity.class);
                intent.putExtra("STORE", store);
                startActivity(intent);
            }
        });

        final BottomButtonView bottomButtonView = (BottomButtonView) findViewById(R.id.store_detail_promotions);

        bottomButtonView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent intent = new Intent(StoreDetailActivity.this, VoucherActivity.class);
                // Only the store id is passed on, not the whole store.
                intent.putExtra("STORE_ID", store.id);
                startActivity(intent);
                // finish closes this screen, so Back from the vouchers skips it.
                finish();
            }
        });

        // A missing FILTERED extra defaults to true, which hides the buttons; they show only when
        // the flag is explicitly false.
        bottomButtonView.setVisibility(getIntent().getBooleanExtra("FILTERED", true) ? View.GONE : View.VISIBLE);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {

        super.onResume();

        // Retries map setup on each resume. The null check in initMap stops a second marker being
        // added.
        initMap();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        final boolean result;

        // Up closes this screen and reports the item as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();

            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;

    }

    /**
     * Initialize the map.
     */
    private void initMap() {

        // Because of this check, the marker is added at most once even though onCreate and
        // onResume both call this method. If getMap returns null, the next call tries again.
        if (map == null) {
            map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.store_detail_map)).getMap();

            if (map != null) {
                showStoreOnMap();
            }
        }

    }

    /**
     * Display the store on the map.
     */
    private void showStoreOnMap() {

        map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.img_map_logo)).position(new LatLng(store.latitude, store.longitude)));

        // The camera update is centred on the same coordinates as the marker, at zoom level 13.
        final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(store.latitude, store.longitude), 13);

        map.moveCamera(cameraUpdate);

    }

}

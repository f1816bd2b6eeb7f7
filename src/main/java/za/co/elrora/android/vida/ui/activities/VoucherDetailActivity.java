/*
 * Shows one campaign passed in the "VOUCHER" extra: its name, description, expiry date and logo.
 * The redeem button hands the same campaign to VoucherWiCodeActivity and closes this screen. The
 * store menu opens StoreLocatorActivity for the campaign's id, unless the launcher set HIDE_STORES
 * to true.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.crypto.ImageTransform;
import za.co.elrora.android.vida.model.dto.Campaign;
import za.co.elrora.androidutils.views.BottomButtonView;

public class VoucherDetailActivity extends Activity {
    private Campaign campaign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voucher_detail_activity);

        // The extra must hold a Campaign whose name and description are non-null, since both are
        // upper-cased at once.
        campaign = (Campaign) getIntent().getSerializableExtra("VOUCHER");
        ((TextView) findViewById(R.id.voucher_detail_name)).setText(campaign.name.toUpperCase());
        ((TextView) findViewById(R.id.voucher_detail_description)).setText(campaign.description.toUpperCase());
        try {
            // Uses the same timestamp format as the voucher list, shown as day/month/year; text
            // that fails to parse is shown unchanged.
            SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            ((TextView) findViewById(R.id.voucher_detail_expiry)).setText(getString(R.string.valid_until, displayDateFormat.format(dbDateFormat.parse(campaign.expiryDate))));
        } catch (ParseException pe) {
            ((TextView) findViewById(R.id.voucher_detail_expiry)).setText(getString(R.string.valid_until, campaign.expiryDate));
        }
        Picasso.with(this).load(campaign.imageUrl).transform(new ImageTransform()).into((ImageView) findViewById(R.id.voucher_detail_logo));
        ((BottomButtonView) findViewById(R.id.voucher_detail_redeem)).setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent wiCodeIntent = new Intent(VoucherDetailActivity.this, VoucherWiCodeActivity.class);
                wiCodeIntent.putExtra("VOUCHER", campaign);
                startActivity(wiCodeIntent);
                // Closing after starting the redeem screen means pressing back from there skips
                // these details.
                finish();
            }
        });
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The store menu is inflated unless HIDE_STORES is present and true, so a missing extra
        // and an explicit false both show it.
        if (!getIntent().hasExtra("HIDE_STORES") || !getIntent().getBooleanExtra("HIDE_STORES", false)) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.voucher_detail_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.store:
                Intent storeLocation = new Intent(this, StoreLocatorActivity.class);
                // The store locator receives only the campaign's id, under VOUCHER_ID.
                storeLocation.putExtra("VOUCHER_ID", campaign.id);
                startActivity(storeLocation);
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // Handled items still fall through to super, and super's result is returned rather than
        // true.
        return super.onOptionsItemSelected(item);
    }
}

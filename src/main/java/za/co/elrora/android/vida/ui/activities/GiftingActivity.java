/*
 * Pages through the gifts cached in the user store, one GiftFragment per gift, and lets the user
 * send the gift on screen to FriendPickerActivity. If the store has no cached response, an empty
 * list is used, so the pager and tab indicator show zero pages. Scroll events drive the tab
 * indicator's position and offset. The gifts list is shared by the adapter and the button handler,
 * which indexes it by the pager's current item.
 */
package za.co.elrora.android.vida.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.dto.GetUserGiftResponse;
import za.co.elrora.android.vida.model.dto.Gift;
import za.co.elrora.android.vida.ui.fragments.GiftFragment;
import za.co.elrora.androidutils.views.BottomButtonView;
import za.co.elrora.androidutils.views.TabIndicator;

/**
 * Activity that pages through the available gifts and lets the user pick one
 * 
 */
public class GiftingActivity extends BaseActivity {

	/**
	 * Set once in onCreate and never null afterwards; the adapter's count and the indicator count
	 * both come from its size.
	 */
	private List<Gift> gifts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gifting_activity);

		GetUserGiftResponse cachedGifts = getVidaApplication().getUserStore().getGifts();

		if (cachedGifts != null) {
			// The cached response's list is used directly, so its order fixes the page order.
			this.gifts = cachedGifts.gifts;
		} else {
			gifts = new ArrayList<Gift>();
		}

		ViewPager pager = (ViewPager) findViewById(R.id.gifting_activity_pager);
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// Each call builds a new fragment that receives its gift as the "GIFT" argument.
				Fragment fragment = new GiftFragment();
				Bundle arguments = new Bundle();
				arguments.putSerializable("GIFT", gifts.get(position));
				fragment.setArguments(arguments);

				return fragment;
			}

			@Override
			public int getCount() {
				return gifts.size();
			}

		};
		pager.setAdapter(adapter);
		((TabIndicator) findViewById(R.id.gifting_activity_tab_indicator)).setIndicatorCount(gifts.size());

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			// Position is the page at the left edge and positionOffset runs from 0 to 1 toward the
			// next page, so halfway between pages 0 and 1 gives position 0 with offset 0.5.
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				TabIndicator indicator = (TabIndicator) findViewById(R.id.gifting_activity_tab_indicator);
				indicator.setCurrentIndicatorPosition(position);
				indicator.setOffset(positionOffset);
			}

			@Override
			public void onPageScrollStateChanged(int state) {}

		});

		((BottomButtonView) findViewById(R.id.gifting_activity_action))
				.setLeftButtonOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With no gifts there is none to pick.
						if (gifts.isEmpty()) {
							return;
						}
						// The pager's current item index matches the list index, because getItem
						// uses gifts.get(position).
						Intent intent = new Intent(GiftingActivity.this,
								FriendPickerActivity.class);
						intent.putExtra(
								"GIFT",
								gifts.get(((ViewPager) findViewById(R.id.gifting_activity_pager))
										.getCurrentItem()));
						startActivity(intent);

						// Finishing here means back from the friend picker does not return to the
						// gift pager.
						finish();
					}
				});

	}

}

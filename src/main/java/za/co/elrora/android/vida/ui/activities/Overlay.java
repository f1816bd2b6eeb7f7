/*
 * Shows the overlay_activity layout and closes itself on the first tap anywhere on its wrapper
 * view; it keeps no state and returns nothing to its caller.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import za.co.elrora.android.vida.R;

public class Overlay extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overlay_activity);

		findViewById(R.id.overlay_activity_wrapper).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}

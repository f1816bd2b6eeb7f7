/*
 * Inflates the first walk-through page from its layout, with no logic or state; attachToRoot is
 * false so the parent attaches the view itself.
 */
package za.co.elrora.android.vida.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import za.co.elrora.android.vida.R;

public class WalkThroughFirstFragment extends Fragment{

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
		View rootView = inflater.inflate(R.layout.walk_through_first_fragment, container, false);

		return rootView;
	}
}

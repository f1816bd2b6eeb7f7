/*
 * Shows one store, passed in the launching intent under "STORE", as a custom-drawn marker on a map
 * fragment and centres the camera on it. onCreate reads the store before its first setUpMap call,
 * and onResume calls setUpMap again. The null check on map means configuration runs once, the
 * first time the fragment hands back a map, so an attempt made before the map is available is
 * retried on the next resume.
 */
package za.co.elrora.android.vida.ui.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.dto.Store;
import za.co.elrora.android.vida.ui.views.MapInfoView;
import za.co.elrora.androidutils.DimensionUtils;

public class MapsActivity extends FragmentActivity
{
	private GoogleMap map;
	private Store store;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
		store = (Store) getIntent().getSerializableExtra("STORE");
		setUpMap();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setUpMap();
	}

	private void setUpMap()
	{
		if (map == null){
			// getMap can return null while the map is not yet available; map then stays null, so
			// the outer check lets the next onResume try again.
			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if (map != null){
				configureMap();
			}
		}
	}

	private void configureMap()
	{
		// Adapter whose first callback inflates R.layout.map_info as a MapInfoView holding the
		// marker's text, and whose second callback returns null.
		GoogleMap.InfoWindowAdapter infoViewAdapter = new GoogleMap.InfoWindowAdapter(){
			@Override
			public View getInfoWindow(Marker marker)
			{
				MapInfoView view = (MapInfoView) getLayoutInflater().inflate(R.layout.map_info, null);
				view.setText(marker.getTitle());
				return view;
			}

			@Override
			public View getInfoContents(Marker marker)
			{
				return null;
			}
		};

		map.setInfoWindowAdapter(infoViewAdapter);
		// The marker is drawn with the red circle from createMarkerIcon at the store's
		// coordinates, and the upper-cased store name goes into the marker options.
		map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon())).position(new LatLng(store.latitude, store.longitude)).title(store.name.toUpperCase()));
		// The camera update centres on the same store coordinates at zoom level 13.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(store.latitude, store.longitude), 13));
	}

	// Draws a filled red circle used as the store marker
	private Bitmap createMarkerIcon()
	{
		final int size = 20;
		// The 20 dp size is converted to pixels; if dpToPx returns 40, the bitmap is 40 x 40 and
		// the centre and radius are both 20, so the circle touches all four edges.
		int px = DimensionUtils.dpToPx(size);
		Bitmap bmp = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.red));
		int center = px / 2;
		canvas.drawCircle(center, center, center, paint);
		return bmp;
	}
}

/*
 * Stand-in for Google Play services Maps' GoogleMap (not served here). It draws no tiles: on a
 * plain background each marker's icon sits at its offset from the camera target, and tapping an
 * icon shows the view the adapter returns above it (tapping the background hides it).
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private LatLng target = new LatLng(0, 0);
    private float zoom;
    private Marker shownMarker;
    private FrameLayout container;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        render();
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        render();
    }

    /**
     * Called by SupportMapFragment with its view, or null once the view is gone.
     */
    void attach(FrameLayout view) {
        container = view;
        if (container != null) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shownMarker = null;
                    render();
                }
            });
        }
        render();
    }

    private void render() {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        Context context = container.getContext();
        // Plain equirectangular projection: 256 dp span the world's 360 degrees at zoom 0.
        float pixelsPerDegree = context.getResources().getDisplayMetrics().density * 256 * (float) Math.pow(2, zoom) / 360;
        for (final Marker marker : markers) {
            LatLng position = marker.getPosition();
            float dx = (float) (position.longitude - target.longitude) * pixelsPerDegree;
            // Latitude is scaled linearly here, unlike the library's Mercator map. North–south
            // offsets therefore differ from a real map away from the equator.
            float dy = (float) (target.latitude - position.latitude) * pixelsPerDegree;

            ImageView icon = new ImageView(context);
            if (marker.getIcon() != null) {
                marker.getIcon().applyTo(icon);
            }
            icon.setTranslationX(dx);
            icon.setTranslationY(dy);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap hides the window. The library instead, by default, also moves
                    // the camera to the tapped marker.
                    shownMarker = shownMarker == marker ? null : marker;
                    render();
                }
            });
            container.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            if (marker == shownMarker) {
                View info = infoWindow(marker, context);
                if (info != null) {
                    // The upper half of the map; the info view sits on its bottom edge (the map's
                    // centre line), moved to just above the icon.
                    LinearLayout halves = new LinearLayout(context);
                    halves.setOrientation(LinearLayout.VERTICAL);
                    FrameLayout upper = new FrameLayout(context);
                    halves.addView(upper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                    halves.addView(new View(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                    Drawable drawable = icon.getDrawable();
                    int iconHalf = drawable == null ? 0 : drawable.getIntrinsicHeight() / 2;
                    info.setTranslationX(dx);
                    info.setTranslationY(dy - iconHalf);
                    upper.addView(info, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                    container.addView(halves, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }
    }

    private View infoWindow(Marker marker, Context context) {
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                // The library wraps the getInfoContents view in its default window frame; this
                // stub shows it bare.
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        // The library's default window also shows the marker's snippet; this stub shows the title
        // alone, on white.
        if (view == null && marker.getTitle() != null) {
            TextView title = new TextView(context);
            title.setText(marker.getTitle());
            title.setTextColor(Color.BLACK);
            title.setBackgroundColor(Color.WHITE);
            view = title;
        }
        return view;
    }
}

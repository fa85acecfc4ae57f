/*
 * Shows one partner's stored points as markers on an osmdroid map. newInstance puts the partner id
 * and logo URL into the arguments. onCreateView configures osmdroid, inflates the map and picks
 * the marker icon: a bundled drawable when UserIdChecker accepts the id, otherwise a remote image
 * that Picasso loads into mLogoTarget. Each onResume rebuilds the markers from GreenDaoHelper.
 * mLogo and mMarkers are shared by that rebuild and the Picasso callback, so whichever of the two
 * runs later still gives the markers the logo.
 */
package com.galrotix.epicentrk.view.fragment.mapViewFragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.repository.data.DaoPartnerPojo;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.tools.UserIdChecker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Map page of the partner card: the partner's points stored by the map refresh (request_map),
 * each marked with the partner's map logo. x is the latitude and y the longitude, as in
 * MessengerViewModel.sendTask(..., x, y) called with (latitude, longitude).
 */
public class MapFragment extends Fragment {

    private static final String ARG_PARTNER_ID = "partner_id";
    private static final String ARG_MAP_LOGO = "map_logo";
    private static final double POINT_ZOOM = 12.0;

    private MapView mMapView;
    /**
     * Markers now on the map, kept so the next showPoints removes exactly these from the overlays
     * and the logo callback can change their icon.
     */
    private final List<Marker> mMarkers = new ArrayList<>();
    private Drawable mLogo;
    /**
     * Picasso holds targets weakly, so the fragment keeps this one while the logo loads.
     */
    private final Target mLogoTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The load can finish after the fragment is detached, and getResources() would then
            // throw because the fragment has no context.
            if (!isAdded()) {
                return;
            }
            mLogo = new BitmapDrawable(getResources(), bitmap);
            for (Marker marker : mMarkers) {
                marker.setIcon(mLogo);
            }
            if (mMapView != null) {
                mMapView.invalidate();
            }
        }

        // On failure, mLogo stays null and the markers keep the icon they were created with.
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    public static MapFragment newInstance(String partnerId, String mapLogoUrl) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARTNER_ID, partnerId);
        args.putString(ARG_MAP_LOGO, mapLogoUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // osmdroid reads its settings (tile cache, user agent) before the first MapView exists.
        Configuration.getInstance().load(requireContext(), PreferenceManager.getDefaultSharedPreferences(requireContext()));
        Configuration.getInstance().setUserAgentValue(requireContext().getPackageName());
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mMapView = view.findViewById(R.id.map_view);
        mMapView.setMultiTouchControls(true);

        String partnerId = requireArguments().getString(ARG_PARTNER_ID);
        // A recognised id gives a drawable resource at once, with no network load; any other id
        // falls back to the logo URL from the arguments.
        if (UserIdChecker.checkId(partnerId)) {
            mLogo = ContextCompat.getDrawable(requireContext(), UserIdChecker.getMapLogoOutOfDrawable(partnerId));
        } else {
            // Loading is asynchronous, so mLogo is still null when the first showPoints runs;
            // markers built before the bitmap arrives get their icon in onBitmapLoaded.
            Picasso.get().load(requireArguments().getString(ARG_MAP_LOGO)).into(mLogoTarget);
        }
        return view;
    }

    /**
     * The points are read again on every resume, so a map refresh made meanwhile shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Passing the lifecycle calls on lets the map view start and stop its own work together
        // with the fragment.
        mMapView.onResume();
        showPoints(GreenDaoHelper.getListMapPartners(requireArguments().getString(ARG_PARTNER_ID)));
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    private void showPoints(List<DaoPartnerPojo> points) {
        // Clearing the previous markers first stops repeated resumes from stacking duplicate
        // markers on the same points.
        mMapView.getOverlays().removeAll(mMarkers);
        mMarkers.clear();
        for (DaoPartnerPojo point : points) {
            Marker marker = new Marker(mMapView);
            marker.setPosition(new GeoPoint(point.getX(), point.getY()));
            // Centre-bottom anchoring puts the bottom middle of the icon on the point, the way a
            // pin is placed.
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            if (mLogo != null) {
                marker.setIcon(mLogo);
            }
            mMarkers.add(marker);
        }
        mMapView.getOverlays().addAll(mMarkers);
        // With no points, the map keeps its current zoom and centre. Otherwise it zooms to 12 and
        // centres on the first point in list order.
        if (!points.isEmpty()) {
            mMapView.getController().setZoom(POINT_ZOOM);
            mMapView.getController().setCenter(mMarkers.get(0).getPosition());
        }
        mMapView.invalidate();
    }

}

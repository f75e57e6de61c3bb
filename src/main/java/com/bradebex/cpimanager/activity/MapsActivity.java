/*
 * Reads a CpiPlace from the intent and shows its name as the toolbar title and in a text summary.
 * Only when Maps initialization succeeds is the MapView created and asked for the map; onMapReady
 * then adds the marker. The place is kept in mPlace so the map callback can read it later.
 */
package com.bradebex.cpimanager.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bradebex.cpimanager.R;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.util.AppConstant;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Map centred on the place passed as PARAM_INTENT_PLACE, with a marker titled with its name, under a
 * line with the place's name, address (when it has one) and coordinates. The screen's life cycle
 * is forwarded to the MapView, as the Maps SDK requires.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    private MapView mMapView;
    private CpiPlace mPlace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The extra must be present and must be a CpiPlace, since its name is read on the next
        // line.
        mPlace = (CpiPlace) getIntent().getSerializableExtra(AppConstant.PARAM_INTENT_PLACE);
        actionBar.setTitle(mPlace.getPlaceName());

        TextView txtPlaceInfo = (TextView) findViewById(R.id.txtPlaceInfo);
        // The address line is added only when it is not empty, and the coordinates only when both
        // are set; a place with no address at 21.0, 105.8 shows its name, then "21.0, 105.8".
        txtPlaceInfo.setText(mPlace.getPlaceName() + (TextUtils.isEmpty(mPlace.getAddress()) ? "" : "\n" + mPlace.getAddress())
                + (mPlace.getLatitude() != null && mPlace.getLongitude() != null ? "\n" + mPlace.getLatitude() + ", " + mPlace.getLongitude() : ""));

        mMapView = (MapView) findViewById(R.id.mapView);
        // Without usable Play services MapView shows its own notice through androidx classes, which
        // this support-library app lacks; the place's text above then stands in for the map.
        if (MapsInitializer.initialize(this) == ConnectionResult.SUCCESS) {
            // onCreate must reach the MapView before getMapAsync and the forwarded life-cycle
            // calls.
            mMapView.onCreate(savedInstanceState);
            mMapView.getMapAsync(this);
        } else {
            mMapView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Without both coordinates the map keeps its default camera and shows no marker.
        if (mPlace.getLatitude() != null && mPlace.getLongitude() != null) {
            LatLng position = new LatLng(mPlace.getLatitude().doubleValue(), mPlace.getLongitude().doubleValue());
            googleMap.addMarker(new MarkerOptions().position(position).title(mPlace.getPlaceName()));
            // Zoom 16 shows the streets around the place.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map pauses before super, the reverse of onResume's order; onStop and onDestroy
        // follow the same pattern.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mMapView.onStop();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map's state goes into the same bundle that onCreate later passes back to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts like Back and returns to the screen that opened the map.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

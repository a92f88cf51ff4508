/*
 * Drives the map screen. Once the map is ready, it creates the cluster manager and then does one
 * of three things: redraws the last results if ParkingUtils already knows a location, asks for GPS
 * to be switched on, or waits for a GPS fix with a 20-second timeout. The first fix stops updates,
 * stores the position as both myLocation and searchedPosition in ParkingUtils, and starts the
 * parking search and the address lookup, whose results return through updateUIAfterParsing and
 * updateAddressAutoCompleteText. The bike switch changes the shared request type and searches
 * again; the events button leads through a city choice to event categories.
 */
package com.ixritor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterManager;
import com.ixritor.R;
import com.ixritor.connection.RequestServer;
import com.ixritor.connection.RequestStatus;
import com.ixritor.data_storage.AppPreference;
import com.ixritor.event.event_util.EventUtil;
import com.ixritor.event.model.Event;
import com.ixritor.event.model.EventCity;
import com.ixritor.event.ui.EventListViewActivity;
import com.ixritor.places_util.AppClusterItem;
import com.ixritor.places_util.LocationObject;
import com.ixritor.places_util.ParkingLocationClusterRenderer;
import com.ixritor.places_util.ParkingUtils;
import com.ixritor.retrofit_client.ApiCallInterface;
import com.ixritor.retrofit_client.ApiClient;
import com.ixritor.util.AppUiUpdate;
import com.ixritor.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The map: finds the device, searches the parking around it, shows it through the cluster
 * manager, and leads to event parking.
 */
public class MapsFragment extends BaseFragment implements AppUiUpdate, OnMapReadyCallback, LocationListener {
    /** How long the device is given to report its location before the not-found alert. */
    private static final long LOCATION_TIMEOUT_MS = 20000;
    /**
     * Sent as the token query parameter of both event calls below.
     */
    private static final String TOKEN = "abcdefgh-0123-4567-8910-ijklmnopkqrs";

    private ClusterManager<AppClusterItem> mClusterManager;
    private TextView tvAddress;
    private LocationManager locationManager;
    private final Handler timeoutHandler = new Handler();
    /**
     * Runs only if no fix arrives in time: it stops listening, closes the waiting dialog and shows
     * the not-found alert. onLocationChanged and onDestroyView both remove it, so a fix or leaving
     * the screen cancels it.
     */
    private final Runnable locationTimeout = new Runnable() {
        @Override
        public void run() {
            locationManager.removeUpdates(MapsFragment.this);
            locationPermissionDialog.dismiss();
            gpsLocationNotFoundAlert();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_maps, container, false);
        tvAddress = (TextView) rootView.findViewById(R.id.tv_address);
        Switch swBike = (Switch) rootView.findViewById(R.id.sw_bike);
        // The switch mirrors the shared RequestServer.currentRequestType, where 1 means bike and 0
        // anything else; LocationDetailActivity reads the same value.
        swBike.setChecked(RequestServer.currentRequestType == 1);
        swBike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the type starts a new search right away, so the markers match the
                // chosen vehicle.
                RequestServer.currentRequestType = isChecked ? 1 : 0;
                requestParkingSearch();
            }
        });
        rootView.findViewById(R.id.btn_events).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseEventCity();
            }
        });
        ((MapView) rootView.findViewById(R.id.map)).getMapAsync(this);
        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mClusterManager = new ClusterManager<AppClusterItem>(getActivity(), map);
        mClusterManager.setRenderer(new ParkingLocationClusterRenderer(getActivity(), map, mClusterManager));
        // When ParkingUtils already holds a location, the earlier results in globalList and the
        // last searched position are shown again instead of waiting for a new fix.
        if (ParkingUtils.myLocation != null) {
            updateUIAfterParsing(globalList);
            showAddress(ParkingUtils.searchedPosition);
        } else if (!Utility.isGpsEnabled(getActivity())) {
            gpsSettingsAlertDialog();
        } else {
            locationFoundingAlertDialog();
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            try {
                // A minimum time and distance of 0 ask for every update, but only the first is
                // used, because onLocationChanged removes the listener.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // The timeout is armed before the last known location is delivered, so
                // onLocationChanged can cancel it at once when a cached fix exists.
                timeoutHandler.postDelayed(locationTimeout, LOCATION_TIMEOUT_MS);
                if (last != null) {
                    onLocationChanged(last);
                }
            } catch (SecurityException e) {
                locationPermissionDialog.dismiss();
                gpsSettingsAlertDialog();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        timeoutHandler.removeCallbacks(locationTimeout);
        // Removing updates here means one search per wait rather than one per GPS report.
        locationManager.removeUpdates(this);
        locationPermissionDialog.dismiss();
        ParkingUtils.myLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // searchedPosition is also the position whose address onMapReady shows again on a later
        // visit.
        ParkingUtils.searchedPosition = ParkingUtils.myLocation;
        requestParkingSearch();
        showAddress(ParkingUtils.searchedPosition);
    }

    private void showAddress(LatLng position) {
        // The address lookup reuses the nearby-location request with lat and lng parameters, for
        // example lat=12.5&lng=77.25 appended to the base request string.
        new AsyncGooglePlace().execute(RequestStatus.APIService.NEARBY_LOCATION_REQUEST + "lat="
                + position.latitude + "&lng=" + position.longitude);
    }

    @Override
    public void onDestroyView() {
        // The pending timeout is removed here so it does not fire after the view is gone;
        // locationManager stays null when GPS was never requested, hence the check.
        timeoutHandler.removeCallbacks(locationTimeout);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroyView();
    }

    @Override
    protected void updateUIAfterParsing(List<LocationObject> list) {
        // Results can arrive before the map is ready, while mClusterManager is still null; they
        // are dropped then, and onMapReady shows globalList if a location is known by that time.
        if (list == null || mClusterManager == null) {
            return;
        }
        // Clearing before adding makes each call replace the markers instead of piling new ones on
        // the old; cluster() then regroups them.
        mClusterManager.clearItems();
        for (LocationObject place : list) {
            mClusterManager.addItem(new AppClusterItem(place));
        }
        mClusterManager.cluster();
    }

    @Override
    protected void updateAddressAutoCompleteText(String address) {
        tvAddress.setText(address);
    }

    /**
     * Offers the cities the server has events in, the stored one preselected.
     */
    private void chooseEventCity() {
        ApiClient.getClient().create(ApiCallInterface.class).getEventCities(TOKEN).enqueue(new Callback<EventCity>() {
            @Override
            public void onResponse(Call<EventCity> call, Response<EventCity> response) {
                // The reply may come after the fragment has been detached, when getActivity gives
                // null, so it is ignored.
                if (!isAdded() || response.body() == null) {
                    return;
                }
                final String[] cities = response.body().getResult().toArray(new String[0]);
                // Preselects the stored city's position in the list; when the city is absent this
                // is -1, which leaves no item checked.
                int checked = Arrays.asList(cities).indexOf(AppPreference.getInstance().getAppEventCity());
                new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                        .setTitle(R.string.choose_city)
                        .setSingleChoiceItems(cities, checked, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AppPreference.getInstance().setAppEventCity(cities[which]);
                                // Saves the city locally and on the server, passing this fragment
                                // as the AppUiUpdate that is told the result.
                                RequestServer.getInstance().updateEventCityToServer(cities[which], MapsFragment.this);
                            }
                        }).show();
            }

            @Override
            public void onFailure(Call<EventCity> call, Throwable t) {
                Utility.customToast(getString(R.string.service_data), getActivity());
            }
        });
    }

    /**
     * The city is stored on the server: load its events and offer them.
     */
    @Override
    public void eventCityUpdate(boolean isUpdate) {
        // If the city could not be stored on the server, no events are loaded.
        if (!isUpdate) {
            return;
        }
        ApiClient.getClient().create(ApiCallInterface.class).getEvents(TOKEN).enqueue(new Callback<Event>() {
            @Override
            public void onResponse(Call<Event> call, Response<Event> response) {
                if (!isAdded() || response.body() == null) {
                    return;
                }
                // The events are kept in the static ParkingUtils.mEvent, where they outlive this
                // fragment.
                ParkingUtils.mEvent = response.body();
                final List<String> items = new ArrayList<String>();
                // Index 0 is the added all-events entry, so an item's index in the dialog matches
                // its index in items. Choosing 0 sends the "all" string rather than that label.
                items.add(getResources().getString(R.string.all_events));
                items.addAll(EventUtil.getEventMenuItems(ParkingUtils.mEvent));
                new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                        .setTitle(R.string.title_eventParkingFilter)
                        .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getActivity(), EventListViewActivity.class);
                                intent.putExtra("eventType", which == 0 ? getString(R.string.all) : items.get(which));
                                startActivity(intent);
                            }
                        }).show();
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {
                Utility.customToast(getString(R.string.service_data), getActivity());
            }
        });
    }
}

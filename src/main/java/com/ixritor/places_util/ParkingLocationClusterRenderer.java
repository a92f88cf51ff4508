/*
 * Chooses the map marker icon for each parking location that the clustering library draws on its
 * own, and draws a group as one cluster marker only when it holds more than five locations. The
 * icon depends on the global request type in RequestServer (0 for a car search, any other value
 * for bikes), on whether AppPreference reports a weekend, and on the location's event and valet
 * flags and on its hourly rate for that vehicle and day type.
 */
package com.ixritor.places_util;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.ixritor.R;
import com.ixritor.connection.RequestServer;
import com.ixritor.data_storage.AppPreference;

public class ParkingLocationClusterRenderer extends DefaultClusterRenderer<AppClusterItem>
{

    public ParkingLocationClusterRenderer(Context context, GoogleMap map, ClusterManager<AppClusterItem> clusterManager)
    {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(AppClusterItem item, MarkerOptions markerOptions)
    {

        // Stays 0 if no branch below matches, which happens only for a negative rate on a location
        // that is not an event.
        int resourceIcon=0;
        double hourlyRate;

        // request type 0 is the car search
        if(RequestServer.currentRequestType== 0)
        {
            // The weekend check comes from app-wide state rather than from the item, so every
            // marker drawn in one pass reads the same rate column.
            if(AppPreference.getInstance().isWeekEnd())
            {
                hourlyRate = item.getLocationObject().getCarWeekendHourlyRate();
            }else{
                hourlyRate = item.getLocationObject().getCarWeekdaysHourlyRate();
            }
            // The event flag outranks price: an event location gets the event icon even with a
            // positive rate. Valet wins only at a rate of exactly 0; for example, rate 0 with
            // valet shows the valet icon, while rate 5 with valet shows the paid car icon.
            if (item.getLocationObject().isEvent())
            {
                resourceIcon = R.drawable.event_car;
            }else if(hourlyRate==0&&item.getLocationObject().isValetParking())
            {
                resourceIcon = R.drawable.valet_parking_icon;
            }
            else
            {
                if(hourlyRate>0)
                {
                    resourceIcon=R.drawable.car_new;
                }else if(hourlyRate==0)
                {
                    resourceIcon = R.drawable.car_free_new;
                }
            }
        }else
        {
            if(AppPreference.getInstance().isWeekEnd())
            {
                hourlyRate = item.getLocationObject().getBikeWeekendHourlyRate();
            }else{
                hourlyRate = item.getLocationObject().getBikeWeekdaysHourlyRate();
            }
            // The bike branch has no valet case and reuses the car icons, so bike markers differ
            // only in which rate columns are read.
            if (item.getLocationObject().isEvent()) {
                resourceIcon = R.drawable.event_car;
            } else {
                if (hourlyRate > 0) {
                    resourceIcon = R.drawable.car_new;
                } else if (hourlyRate == 0) {
                    resourceIcon = R.drawable.car_free_new;
                }
            }
        }
        markerOptions.icon(BitmapDescriptorFactory.fromResource(resourceIcon));
    }

    @Override
    protected void onClusterItemRendered(AppClusterItem clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<AppClusterItem> cluster)
    {
        // Six or more items are drawn as one cluster marker; five or fewer are drawn individually,
        // each passing through onBeforeClusterItemRendered.
        return cluster.getSize() > 5 ;
    }
}

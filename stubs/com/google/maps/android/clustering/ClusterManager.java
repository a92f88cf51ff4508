// Stand-in for android-maps-utils' ClusterManager: groups the items by a fixed grid of about
// 1 km and lets the renderer draw each group.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> {
    private static final double CELL_DEGREES = 0.01;
    private final List<T> items = new ArrayList<T>();
    private DefaultClusterRenderer<T> renderer;

    public ClusterManager(Context context, GoogleMap map) {
        renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Renders before returning, unlike android-maps-utils, which clusters on a background task.
     */
    public void cluster() {
        Map<String, Cluster<T>> cells = new LinkedHashMap<String, Cluster<T>>();
        for (T item : items) {
            String key = Math.floor(item.getPosition().latitude / CELL_DEGREES) + ":"
                    + Math.floor(item.getPosition().longitude / CELL_DEGREES);
            Cluster<T> cell = cells.get(key);
            if (cell == null) {
                cell = new Cluster<T>();
                cells.put(key, cell);
            }
            cell.add(item);
        }
        renderer.onClustersChanged(cells.values());
    }
}

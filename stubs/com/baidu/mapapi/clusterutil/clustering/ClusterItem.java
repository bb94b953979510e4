// Stand-in for the Baidu map clustering utility's ClusterItem (com.baidu.mapapi.clusterutil), which
// no registry serves: an item with a map position and an icon.
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    BitmapDescriptor getBitmapDescriptor();
}

// Stand-in for android-maps-utils' ClusterItem (com.google.maps.android.clustering): an item the
// cluster manager groups on the map. Java, as in the library, so callers read item.title.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}

// Stand-in for AMap's location SDK (its positioning servers can't be reached): the listener the client hands each fix to.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}

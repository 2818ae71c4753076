/*
 * Single-method listener through which a finished LocationBean is handed to its consumer.
 */
package app.location.listener;

import app.location.model.LocationBean;

public interface LocationCallback {
    public void onLocation(LocationBean location);
}

/*
 * Re-exports one generated view resource id as a static constant in this package.
 */
package app.map;

import com.caldarel.uav.R;

/**
 * Final holder of the view id looked up in the marker info window.
 */
public final class AppIds {
    public static final int marker = R.id.marker;
}

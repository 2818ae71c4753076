/*
 * Re-exports one generated layout resource id as a static constant in this package.
 */
package app.map;

import com.caldarel.uav.R;

/**
 * Final holder of the marker info window layout id.
 */
public final class AppLayouts {
    public static final int dialog_marker = R.layout.dialog_marker;
}

/*
 * Constants holding three generated drawable resource ids, so map code in this package can use
 * them without importing the R class.
 */
package app.map;

import com.caldarel.uav.R;

/**
 * Final holder of the drawable ids MarkerManager draws its markers with.
 */
public final class AppDrawables {
    public static final int icon_draw_uav = R.drawable.icon_draw_uav;
    public static final int icon_draw_uav_large = R.drawable.icon_draw_uav_large;
    public static final int icon_person_location = R.drawable.icon_person_location;
}

/*
 * Stand-in for the AIDE IDE's log bridge (adrt.ADRTLogCatReader), which only exists when the app is
 * built inside that IDE. The host program is not rebuilt: onContext does nothing.
 */
package adrt;

import android.content.Context;

public class ADRTLogCatReader {
    public static void onContext(Context context, String ide) {
    }
}

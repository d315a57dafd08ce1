/*
 * Holds one shared static bitmap, overwritten by each pick; it is null until set.
 */
package r.world.shell;

import android.graphics.Bitmap;

// Hands the picked photo from MainActivity to frame_activity.
public class UtilImg {
	public static Bitmap bitPick;
}

/*
 * Keeps a list of photos drawn in insertion order, the last on top. A photo's scale of 0 marks it
 * as not yet placed; place fits it the first time the view has a size, and sets its bounds from
 * centre and scale on every draw or hit test. On the first finger down, touch picks the topmost
 * photo under the fingers' mean point. Later moves shift it by the change in that point and scale
 * it by the ratio of spans, compared with the last* values saved from the event before.
 */
package r.world.shell.imageeffect.multitouch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

// Shows the photos; one finger drags the photo under it, two pinch to scale it.
public class PhotoSortrView extends View {
	private static class Photo {
		Drawable drawable;
		float x, y, scale;
	}

	private final ArrayList<Photo> photos = new ArrayList<>();
	private Photo touched;
	private float lastX, lastY, lastSpan;

	public PhotoSortrView(Context context) {
		super(context);
	}

	public void loadImage(Context context, Drawable drawable) {
		Photo photo = new Photo();
		photo.drawable = drawable;
		photos.add(photo);
		invalidate();
	}

	public void removeImages() {
		photos.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Photo photo : photos) {
			if (place(photo)) {
				photo.drawable.draw(canvas);
			}
		}
	}

	// Centres and fits the photo on first use; false while it cannot show.
	private boolean place(Photo photo) {
		int w = photo.drawable.getIntrinsicWidth(), h = photo.drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0 || getWidth() == 0) {
			return false;
		}
		if (photo.scale == 0) {
			// Fits within both sides: a 10×40 photo in a 100×100 view takes min(10, 2.5) = 2.5, so
			// it becomes 25×100, centred at (50, 50).
			photo.scale = Math.min(getWidth() / (float) w, getHeight() / (float) h);
			photo.x = getWidth() / 2f;
			photo.y = getHeight() / 2f;
		}
		float halfW = w * photo.scale / 2, halfH = h * photo.scale / 2;
		photo.drawable.setBounds(Math.round(photo.x - halfW), Math.round(photo.y - halfH),
				Math.round(photo.x + halfW), Math.round(photo.y + halfH));
		return true;
	}

	private Photo photoAt(float x, float y) {
		// Walks from the end so the photo drawn on top wins a hit.
		for (int i = photos.size() - 1; i >= 0; i--) {
			Photo photo = photos.get(i);
			if (place(photo) && photo.drawable.getBounds().contains((int) x, (int) y)) {
				return photo;
			}
		}
		return null;
	}

	// Follows the fingers' mean point and their mean distance from it.
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// A lifting pointer is still listed in its own POINTER_UP event; leaving it out moves the
		// mean to the remaining fingers now, so the next move adds no jump.
		int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float x = 0, y = 0, span = 0;
		int n = event.getPointerCount() - (lifted < 0 ? 0 : 1);
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != lifted) {
				// Each term is divided by n, so the sums come out as the mean.
				x += event.getX(i) / n;
				y += event.getY(i) / n;
			}
		}
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != lifted) {
				span += (float) Math.hypot(event.getX(i) - x, event.getY(i) - y) / n;
			}
		}
		// POINTER_DOWN and POINTER_UP only refresh the last* values below, so a finger arriving or
		// leaving neither moves nor scales the photo.
		if (action == MotionEvent.ACTION_DOWN) {
			touched = photoAt(x, y);
		} else if (action == MotionEvent.ACTION_MOVE && touched != null) {
			touched.x += x - lastX;
			touched.y += y - lastY;
			// One finger has span 0; without this check, scaling after a one-finger event would
			// divide by zero.
			if (lastSpan > 0) {
				touched.scale *= span / lastSpan;
			}
			invalidate();
		}
		lastX = x;
		lastY = y;
		lastSpan = span;
		return true;
	}
}

/*
 * Runs the activities and views under Robolectric with native graphics, so drawing yields real
 * pixels that box can scan. Helpers build a single-colour photo, start frame_activity with it
 * through UtilImg.bitPick, take the photo view as the first child of relSetImage2 and send
 * synthetic multi-pointer touches. Tests cover picking, touch editing, effects, frames, strip
 * toggling, saving, sharing and the more-apps page. Save and share write into the real FOLDER, and
 * the tests delete the files they check.
 */
package r.world.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import r.world.shell.imageeffect.ImageFilters;
import r.world.shell.imageeffect.multitouch.PhotoSortrView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameActivityTest {
	/**
	 * Where save and share are expected to write.
	 */
	static final File FOLDER = new File("/sdcard/Shell Photo Frame");

	static Bitmap photo(int color, int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	static frame_activity editor(Bitmap pick) {
		UtilImg.bitPick = pick;
		// bitPick is set before setup so the editor finds the photo when it starts.
		return Robolectric.buildActivity(frame_activity.class).setup().get();
	}

	static View sorter(Activity editor) {
		return ((ViewGroup) editor.findViewById(R.id.relSetImage2)).getChildAt(0);
	}

	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	// Bounds of the drawn pixels of the colour, or null.
	static Rect box(View v, int color) {
		// A transparent bitmap of the view's size; only exact colour matches count, so blended
		// edge pixels are left out.
		Bitmap b = photo(0, v.getWidth(), v.getHeight());
		v.draw(new Canvas(b));
		Rect box = null;
		for (int i = 0; i < b.getWidth() * b.getHeight(); i++) {
			int x = i % b.getWidth(), y = i / b.getWidth();
			if (b.getPixel(x, y) == color) {
				// union(x, y) ends right and bottom on the last matching pixel, not one past it,
				// so width() is one less than the column count.
				box = box == null ? new Rect(x, y, x, y) : box;
				box.union(x, y);
			}
		}
		return box;
	}

	static void touch(View v, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// The arguments after the coordinates are metaState, buttonState, x and y precision,
		// deviceId, edgeFlags, source and flags; pointer ids equal their indexes.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void startPicksPhotoAndOpensEditor() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo(Color.RED, 40, 30).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://photos/1");
		// Serves the PNG for this Uri, so openInputStream in MainActivity reads it.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(frame_activity.class.getName(), open.getComponent().getClassName());
		// PNG is lossless, so the decoded photo matches the source pixel for pixel.
		assertTrue(UtilImg.bitPick.sameAs(photo(Color.RED, 40, 30)));
		Activity editor = Robolectric.buildActivity(frame_activity.class, open).setup().get();
		assertNotNull(box(sorter(editor), Color.RED));
	}

	@Test
	public void cancelledPickJustFinishes() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A cancel with null data must start nothing and still finish.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void photoIsPinchedAndDragged() {
		View sorter = sorter(editor(photo(Color.RED, 40, 30)));
		Rect before = box(sorter, Color.RED);
		float x = before.centerX(), y = before.centerY();
		touch(sorter, MotionEvent.ACTION_DOWN, x - 10, y);
		// 1 << 8 puts pointer index 1 into the action's index bits, whose shift is 8.
		touch(sorter, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, x - 10, y, x + 10, y);
		// The mean stays at x while the span falls from 10 to 5, so the photo halves in place.
		touch(sorter, MotionEvent.ACTION_MOVE, x - 5, y, x + 5, y);
		// With index 1 left out, the mean jumps to x - 5 here, so the one-finger move that follows
		// at x - 5 drags nothing.
		touch(sorter, MotionEvent.ACTION_POINTER_UP | 1 << 8, x - 5, y, x + 5, y);
		touch(sorter, MotionEvent.ACTION_MOVE, x - 5, y);
		Rect pinched = box(sorter, Color.RED);
		// The tolerance of 2 absorbs rounding of the scaled bounds.
		assertEquals(before.width() / 2f, pinched.width(), 2);
		// A new DOWN at the centre selects the photo again, and the move then drags it by (-30,
		// 20).
		touch(sorter, MotionEvent.ACTION_DOWN, x, y);
		touch(sorter, MotionEvent.ACTION_MOVE, x - 30, y + 20);
		pinched.offset(-30, 20);
		assertEquals(pinched, box(sorter, Color.RED));
	}

	@Test
	public void newPhotoReplacesTheOld() {
		PhotoSortrView sorter = new PhotoSortrView(RuntimeEnvironment.getApplication());
		// layout gives the view a size without a parent, which place needs before it can fit a
		// photo.
		sorter.layout(0, 0, 100, 100);
		sorter.loadImage(null, new BitmapDrawable(sorter.getResources(), photo(Color.RED, 40, 10)));
		sorter.removeImages();
		sorter.loadImage(null, new BitmapDrawable(sorter.getResources(), photo(Color.BLUE, 10, 40)));
		assertNull(box(sorter, Color.RED));
		// Scale 2.5 gives 25×100 centred at 50: left round(37.5) = 38, right round(62.5) = 63, so
		// the last blue column is 62 and the last row is 99.
		assertEquals(new Rect(38, 0, 62, 99), box(sorter, Color.BLUE));
	}

	@Test
	public void frameGoesIntoOverlay() {
		frame_activity editor = editor(photo(Color.RED, 40, 30));
		tap(editor, R.id.f2);
		assertEquals(R.drawable.frame2, shadowOf(editor.imgSetFrame.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void effectReplacesPhoto() {
		// AsyncTask work runs at once; idling the main looper then delivers its result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		frame_activity editor = editor(photo(Color.RED, 40, 30));
		tap(editor, R.id.effect_invert);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(box(sorter(editor), Color.RED));
		// Inverting red (255,0,0) gives (0,255,255), cyan.
		assertNotNull(box(sorter(editor), Color.CYAN));
	}

	@Test
	public void effectWithoutPhotoAsksForOne() {
		tap(editor(null), R.id.effect_black);
		assertEquals("Please take image first..", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void filtersComputeFromPixels() {
		ImageFilters filters = new ImageFilters();
		Bitmap src = photo(Color.rgb(200, 100, 50), 3, 3);
		// A half-transparent corner checks that the effects keep alpha.
		src.setPixel(0, 0, Color.argb(0x80, 200, 100, 50));
		Bitmap depth = filters.applyDecreaseColorDepthEffect(src, 64);
		assertEquals(Color.rgb(192, 64, 0), depth.getPixel(1, 1));
		assertEquals(0x80, Color.alpha(depth.getPixel(0, 0)));
		// The source must be unchanged after an effect.
		assertEquals(Color.rgb(200, 100, 50), src.getPixel(1, 1));
		// Adding 80 to (200,100,50) gives 280, 180, 130; red clamps to 255.
		assertEquals(Color.rgb(255, 180, 130), filters.applyBrightnessEffect(src, 80).getPixel(1, 1));
		assertEquals(Color.GREEN, filters.applyTintEffect(photo(Color.RED, 1, 1), 120).getPixel(0, 0));
		Bitmap flat = photo(Color.rgb(90, 60, 30), 3, 3);
		// Edge clamping with weights summing to 16 leaves a flat 3×3 image exactly as it was.
		assertTrue(flat.sameAs(filters.applyGaussianBlurEffect(flat)));
	}

	@Test
	public void stripsNeverShowTogether() {
		frame_activity editor = editor(photo(Color.RED, 40, 30));
		tap(editor, R.id.imgEffects);
		// The strips exclude each other, and a second tap on the same button hides its strip
		// again.
		assertEquals(View.GONE, editor.scrollFrame.getVisibility());
		assertEquals(View.VISIBLE, editor.scrollEffect.getVisibility());
		tap(editor, R.id.imgFrames);
		assertEquals(View.VISIBLE, editor.scrollFrame.getVisibility());
		assertEquals(View.GONE, editor.scrollEffect.getVisibility());
		tap(editor, R.id.imgFrames);
		assertEquals(View.GONE, editor.scrollFrame.getVisibility());
	}

	@Test
	public void saveWritesJpegOfPhotoAndFrame() throws Exception {
		frame_activity editor = editor(photo(Color.RED, 40, 30));
		// Snapshot of the earlier files, so only the new one is examined; a missing folder counts
		// as empty.
		File[] before = FOLDER.exists() ? FOLDER.listFiles() : new File[0];
		tap(editor, R.id.save);
		List<File> made = new ArrayList<>(Arrays.asList(FOLDER.listFiles()));
		made.removeAll(Arrays.asList(before));
		// The name is eight digits, an underscore, six digits and .jpg.
		assertTrue(made.get(0).getName().matches("\\d{8}_\\d{6}\\.jpg"));
		byte[] jpeg = Files.readAllBytes(made.get(0).toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertTrue(made.get(0).delete());
		// The JPEG has the size of relForSave, the layout holding photo and frame.
		assertEquals(editor.relForSave.getWidth(), saved.getWidth());
		assertEquals(editor.relForSave.getHeight(), saved.getHeight());
	}

	@Test
	public void shareSendsTheJpeg() {
		frame_activity editor = editor(photo(Color.RED, 40, 30));
		tap(editor, R.id.fshare);
		File shared = new File(FOLDER, "forShare.jpg");
		// delete returns false if the file was never written, so this also proves the write.
		assertTrue(shared.delete());
		// The started intent wraps the send intent in EXTRA_INTENT.
		Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(shared.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// A directory at the file's path makes the next write fail, so share must show the toast
		// and start nothing.
		assertTrue(shared.mkdir());
		tap(editor, R.id.fshare);
		assertTrue(shared.delete());
		assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivity());
	}

	@Test
	public void moreAppsNeedsNetwork() {
		frame_activity editor = editor(photo(Color.RED, 40, 30));
		tap(editor, R.id.moreapp);
		Activity page = Robolectric.buildActivity(GiftActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(ronnie.AD_GIFT, shadowOf(web).getLastLoadedUrl());
		// A null active network counts as offline.
		shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(editor, R.id.moreapp);
		assertEquals("Please check internet connection", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivity());
	}
}

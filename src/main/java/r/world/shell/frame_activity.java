/*
 * Shows a picked image in a touch-driven photo view, lets the user put a frame drawable over it,
 * applies one of many image filters on a background task, and saves or shares the composed layout
 * as a JPEG. The starting bitmap comes from the static UtilImg.bitPick. Each filter reads the
 * untouched src and writes the shared bmp field, and onPostExecute swaps bmp into the view. Many
 * click paths also call display(), which shows the interstitial ad only if it has loaded. Save and
 * share both render relForSave through loadBitmapFromView and write it with saveImg.
 */
package r.world.shell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import r.world.shell.imageeffect.ImageFilters;
import r.world.shell.imageeffect.multitouch.PhotoSortrView;

@SuppressLint({ "SdCardPath", "ShowToast", "SimpleDateFormat" })
public class frame_activity extends Activity {
	PhotoSortrView photoSorter;
	RelativeLayout relSetImg;
	ImageView imgSetFrame;
	HorizontalScrollView scrollFrame, scrollEffect, scrollOverlay;
	RelativeLayout relForSave;
	// Latest filter output: written by doBack on the background thread, then read in onPostExecute
	// on the UI thread.
	Bitmap bmp=null;
	private InterstitialAd interstitial;
	 ProgressDialog pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame);
		
		 
		 
		 // The ad is requested here, and the listener shows it as soon as it loads; any exception
		 // during this setup is caught and ignored.
		 try{
         AdRequest adRequest = new AdRequest.Builder().build();
         interstitial = new InterstitialAd(this);
 		  interstitial.setAdUnitId(ronnie.INTRESTITIAL_AD_PUB_ID);
 		 interstitial.loadAd(adRequest);
         interstitial.setAdListener(new AdListener() {
                 @Override
                 public void onAdLoaded() {
                 	if (interstitial.isLoaded()) {
                         interstitial.show();
                       }

                 }

				@Override
				public void onAdFailedToLoad(int errorCode) {
				}
         });
		 }
		catch(Exception e)
		{ 
			
		}
         // Non-cancelable, so the user cannot touch the screen while a filter runs; doBack shows
         // it before the work and dismisses it afterwards.
         pDialog=new ProgressDialog(this);
		 pDialog.setMessage("Please wait...");
		 pDialog.setCancelable(false); 
		src = UtilImg.bitPick;
		photoSorter=new PhotoSortrView(this);
		
		relSetImg=findViewById(R.id.relSetImage2);
		// A NullPointerException or OutOfMemoryError while wrapping or loading the image ends the
		// activity after a toast.
		try {
			Drawable d = new BitmapDrawable(getResources(),src);
			photoSorter.loadImage(frame_activity.this, d);
			relSetImg.addView(photoSorter);
		}catch (NullPointerException | OutOfMemoryError e) {
			Toast.makeText(frame_activity.this, "Something wrong! Try again!",
					Toast.LENGTH_SHORT).show();
			// finish() does not return, so onCreate still runs the view lookups below.
			finish();
		}
		scrollFrame=findViewById(R.id.scrollFrames);
		scrollEffect=findViewById(R.id.scrollEffects);
		// Only the effects strip starts hidden; the frames strip keeps its layout visibility.
		scrollEffect.setVisibility(View.GONE);
		imgSetFrame=findViewById(R.id.imgSetFrame);
		relForSave=findViewById(R.id.relForSave);
		
	}
	// Maps the tapped thumbnail's id to a frame drawable and sets it on imgSetFrame, replacing any
	// earlier frame; ids not listed are ignored.
	public void setFrames(View v) {
		switch (v.getId()) {
		case R.id.f1:
			imgSetFrame.setImageResource(R.drawable.frame1);
			break;
		case R.id.f2:
			imgSetFrame.setImageResource(R.drawable.frame2);
			break;
		case R.id.f3:
			imgSetFrame.setImageResource(R.drawable.frame3);
			break;
		case R.id.f4:
			display();
			imgSetFrame.setImageResource(R.drawable.frame4);
			break;
		case R.id.f5:
			imgSetFrame.setImageResource(R.drawable.frame5);
			break;
		case R.id.f6:
			imgSetFrame.setImageResource(R.drawable.frame6);
			break;
		case R.id.f7:
			display();
			imgSetFrame.setImageResource(R.drawable.frame7);
			break;
		case R.id.f8:
			imgSetFrame.setImageResource(R.drawable.frame8);
			break;
		case R.id.f9:
			imgSetFrame.setImageResource(R.drawable.frame9);
			break;
		case R.id.f10:
			display();
			imgSetFrame.setImageResource(R.drawable.frame10);
			break;
		case R.id.f11:
			imgSetFrame.setImageResource(R.drawable.frame11);
			break;
		case R.id.f12:
			imgSetFrame.setImageResource(R.drawable.frame12);
			break;
		case R.id.f13:
			display();
			imgSetFrame.setImageResource(R.drawable.frame13);
			break;
		case R.id.f14:
			imgSetFrame.setImageResource(R.drawable.frame14);
			break;
		}
	}
	// One filter instance, used from each doBack's background thread.
	ImageFilters imgFilter=new ImageFilters();
	// Assigned only in onCreate, so every effect starts from the original image and effects never
	// stack.
	private Bitmap src=null;

	// Maps effect button ids to the numeric codes that doBack's switch understands; for example,
	// effect_color_red sends 6, which runs applyColorFilterEffect(src, 255, 0, 0). Codes 3, 5 and
	// 7 exist in doBack but no button sends them.
	public void buttonClicked(View v) {
		// Without an image there is nothing to filter, so only a toast is shown.
		if(src==null)
			Toast.makeText(frame_activity.this, "Please take image first..", Toast.LENGTH_SHORT).show();
		else{
		switch (v.getId()) {
		case R.id.effect_black:
			new doBack(1).execute();
			break;

		case R.id.effect_boost_1:
			new doBack(2).execute();
			break;

		case R.id.effect_boost_3:
			display();
			new doBack(4).execute();
			break;

		case R.id.effect_color_blue:
			new doBack(8).execute();
			break;

		case R.id.effect_color_red:
			new doBack(6).execute();
			break;

		case R.id.effect_color_depth_32:
			display();
			new doBack(10 ).execute();
			break;

		case R.id.effect_color_depth_64:
			display();
			new doBack(9).execute();
			break;

		case R.id.effect_contrast:
			new doBack(11).execute();
			break;

		case R.id.effect_emboss:
			display();
			new doBack(12).execute();
			break;

		case R.id.effect_engrave:
			new doBack(13).execute();
			break;

		case R.id.effect_flea:
			new doBack(14).execute();
			break;

		case R.id.effect_gaussian_blue:
			display();
			new doBack(15).execute();
			break;

		case R.id.effect_gamma:
			new doBack(16).execute();
			break;

		case R.id.effect_grayscale:
			new doBack(17).execute();
			break;

		case R.id.effect_hue:
			new doBack(18).execute();
			break;

		case R.id.effect_invert:
			new doBack(19).execute();
			break;

		case R.id.effect_mean_remove:
			display();
			display();
			new doBack(20).execute();
			break;

		case R.id.effect_saturation:
			new doBack(21).execute();
			break;

		case R.id.effect_sepia:
			new doBack(22).execute();
			break;

		case R.id.effect_sepia_blue:
			display();
			new doBack(24).execute();
			break;

		case R.id.effect_sepia_green:
			new doBack(23).execute();
			break;

		case R.id.effect_sheding_cyan:
			new doBack(26).execute();
			break;

		case R.id.effect_sheding_green:
			new doBack(28).execute();
			break;

		case R.id.effect_sheding_yellow:
			display();
			new doBack(27).execute();
			break;

		case R.id.effect_smooth:
			new doBack(25).execute();
			break;

		case R.id.effect_tint:
			new doBack(29).execute();
			break;
		}
		}
	}
	// Runs one filter off the UI thread and hands its result back through the bmp field.
	private class doBack extends AsyncTask<Void, Void, Void>{
		/**
		 * Filter code; a value with no matching case leaves bmp as it was.
		 */
		int chk_eff;
		public doBack(int eff) {
			this.chk_eff=eff;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... voids) {

			// Each case reads src and overwrites bmp, so the last finished task decides what is
			// shown.
			switch (chk_eff) {
			case 1:
				bmp = imgFilter.applyBlackFilter(src);
				break;

			case 2:
				bmp = imgFilter.applyBoostEffect(src, 1, 1.0f);
				break;

			case 3:
				bmp = imgFilter.applyBoostEffect(src, 2, 1.0f);
				break;

			case 4:
				bmp = imgFilter.applyBoostEffect(src, 3, 3.0f);
				break;

			case 5:
				bmp = imgFilter.applyBrightnessEffect(src, 80);
				break;

			case 6:
				bmp = imgFilter.applyColorFilterEffect(src, 255, 0, 0);
				break;

			case 7:
				bmp = imgFilter.applyColorFilterEffect(src, 0, 255, 0);
				break;

			case 8:
				bmp = imgFilter.applyColorFilterEffect(src, 0, 0, 255);
				break;

			case 9:
				bmp = imgFilter.applyDecreaseColorDepthEffect(src, 64);
				break;

			case 10:
				bmp = imgFilter.applyDecreaseColorDepthEffect(src, 32);
				break;

			case 11:
				bmp = imgFilter.applyContrastEffect(src, 70);
				break;

			case 12:
				bmp = imgFilter.applyEmbossEffect(src);
				break;

			case 13:
				bmp = imgFilter.applyEngraveEffect(src);
				break;

			case 14:
				bmp = imgFilter.applyFleaEffect(src);
				break;

			case 15:
				bmp = imgFilter.applyGaussianBlurEffect(src);
				break;

			case 16:
				bmp = imgFilter.applyGammaEffect(src, 1.8, 1.8, 1.8);
				break;

			case 17:
				bmp = imgFilter.applyGreyscaleEffect(src);
				break;
			case 18:
				bmp = imgFilter.applyHueFilter(src, 2);
				break;

			case 19:
				bmp = imgFilter.applyInvertEffect(src);
				break;

			case 20:
				bmp = imgFilter.applyMeanRemovalEffect(src);
				break;

			case 21:
				bmp = imgFilter.applySaturationFilter(src, 1);
				break;

			case 22:
				bmp = imgFilter.applySepiaToningEffect(src, 10, 1.5, 0.6, 0.12);
				break;

			case 23:
				bmp = imgFilter.applySepiaToningEffect(src, 10, 0.88, 2.45, 1.43);
				break;

			case 24:
				bmp = imgFilter.applySepiaToningEffect(src, 10, 1.2, 0.87, 2.1);
				break;

			case 25:
				bmp = imgFilter.applySmoothEffect(src, 100);
				break;

			case 26:
				bmp = imgFilter.applyShadingFilter(src, Color.CYAN);
				break;

			case 27:
				bmp = imgFilter.applyShadingFilter(src, Color.YELLOW);
				break;

			case 28:
				bmp = imgFilter.applyShadingFilter(src, Color.GREEN);
				break;

			case 29:
				bmp = imgFilter.applyTintEffect(src, 100);
				break;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Clears the old image before loading the filtered one, so the view holds only one
				// image.
				photoSorter.removeImages();
				Drawable d = new BitmapDrawable(getResources(),bmp);
				photoSorter.loadImage(frame_activity.this, d);
			} catch (NullPointerException | OutOfMemoryError e) {
				Toast.makeText(frame_activity.this, "Something wrong! Try again!",
						Toast.LENGTH_SHORT).show();
				finish();
			}
			// Checked so the dialog is dismissed only while it is still showing, including on the
			// path where the catch above called finish().
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}
		  
	}
	// True only when an active network exists and reports itself connected.
	private boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager)	 getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) { 
	        return true;
	    }
	    return false;
	}
	
	// The frames and effects strips never show together: opening one hides the other, and tapping
	// the same button again hides it.
	public void onclicked(View v) {
		switch (v.getId()) {
		case R.id.imgFrames:
			if(scrollFrame.getVisibility()==View.GONE)
			{
				scrollFrame.setVisibility(View.VISIBLE);
				scrollEffect.setVisibility(View.GONE);
			}
			else
			{
				scrollFrame.setVisibility(View.GONE);
			}
			break;
		case R.id.imgEffects:
			display();
			if(scrollEffect.getVisibility()==View.GONE)
			{
				scrollEffect.setVisibility(View.VISIBLE);
				scrollFrame.setVisibility(View.GONE);
			}
			else
			{
				scrollEffect.setVisibility(View.GONE);
			}
			break;
		case R.id.save:
		{
			display();
			// Builds a name from the current time down to the second, so two saves in the same
			// second write to the same file and the later one replaces the earlier.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String name = sdf.format(new Date());
			// Captures the save container as drawn, with the image and everything else inside it.
			final Bitmap bitMap = loadBitmapFromView(relForSave);
			if (saveImg(bitMap, name)) {
				Toast.makeText(frame_activity.this, "Save Successfully", Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case R.id.fshare:
			display();
			shareImg();
			break;
		case R.id.moreapp:
			// The gift screen opens only when the device is online; otherwise a toast is shown.
			if (isOnline()) { 
			    Intent giftIntent = new Intent(this,GiftActivity.class);
				startActivity(giftIntent);
			} else {
			    Toast.makeText(getApplicationContext(), "Please check internet connection", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	// Writes the composed image under a fixed name, so each share replaces the previous share
	// file. The URI below must match the folder and extension that saveImg uses.
	public void shareImg() {
		String name = "forShare";
		final Bitmap bitMap = loadBitmapFromView(relForSave);
		// Sharing is abandoned if the save fails; saveImg has already shown the failure toast.
		if (!saveImg(bitMap, name)) {
			return;
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/Shell Photo Frame/"+ name + ".jpg"));
		startActivity(Intent.createChooser(share, "Share Image"));
	}

	@SuppressLint("ShowToast")
	public boolean saveImg(Bitmap bitmap, String name) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Compresses fully into memory at quality 100 before any file is opened.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		File saveDirectory = new File("/sdcard/Shell Photo Frame/");
		// An existing folder is fine; if the folder cannot be created, the file calls below throw
		// IOException and the method returns false.
		saveDirectory.mkdirs();
		File f = new File(saveDirectory, name + ".jpg");
		try {
			// Returns false for an existing file, which does no harm because FileOutputStream
			// truncates it.
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
			fo.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "Save failed", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	// Renders the view into a bitmap, measuring and laying it out first if it has not been measured yet
	public static Bitmap loadBitmapFromView(View v) {
		Bitmap b;
		// The bitmap is ARGB_8888, 4 bytes per pixel, so a 1080x1080 view needs about 4.7 MB.
		if (v.getMeasuredHeight() <= 0) {
			v.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			b = Bitmap.createBitmap(v.getMeasuredWidth(),
					v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			v.draw(c);
		} else {
			b = Bitmap.createBitmap(v.getWidth(),v.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			// Laying out again at the current bounds leaves the view where it is on screen.
			v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			v.draw(c);
		}
		return b;
	}
	// Shows the interstitial only if it has finished loading; otherwise it does nothing.
	public void	 display()
	{
		if(interstitial.isLoaded())
		{
			interstitial.show();
		}
	}
}

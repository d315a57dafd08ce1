/*
 * Builds per-pixel and 3×3 neighbourhood effects from a few shared helpers. Simple effects pass a
 * lambda to each. It unpacks every pixel into a reused double[3] of red, green and blue, lets the
 * lambda rewrite it, then packs it with argb, which clamps to 0..255 and keeps the source alpha.
 * channels runs one function per colour channel, given its index 0..2, through each. convolve
 * weights the nine neighbours by a kernel, then divides and adds an offset. Every result is a new
 * ARGB_8888 bitmap, so src is never written.
 */
package r.world.shell.imageeffect;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

// Each effect returns a new bitmap from src's pixels, keeping their alpha.
public class ImageFilters {
	private interface Pixel {
		void apply(double[] c);
	}

	private interface Channel {
		double apply(double v, int i);
	}

	public Bitmap applyBlackFilter(Bitmap src) {
		// The three channels' mean splits at 128: (200,100,50) averages 116.7 and goes black,
		// anything from 128 up goes white.
		return each(src, c -> c[0] = c[1] = c[2] = (c[0] + c[1] + c[2]) / 3 < 128 ? 0 : 255);
	}

	public Bitmap applyBoostEffect(Bitmap src, int type, float percent) {
		// type picks the channel 1-based (1 red, 2 green, 3 blue) and percent is a fraction, so
		// 0.5 raises that channel by half; any other type leaves every channel as it is.
		return channels(src, (v, i) -> i == type - 1 ? v * (1 + percent) : v);
	}

	public Bitmap applyBrightnessEffect(Bitmap src, int value) {
		return channels(src, (v, i) -> v + value);
	}

	public Bitmap applyColorFilterEffect(Bitmap src, int red, int green, int blue) {
		int[] k = { red, green, blue };
		// Scales each channel by k/255: 255 keeps it, 0 clears it, 128 roughly halves it.
		return channels(src, (v, i) -> v * k[i] / 255);
	}

	public Bitmap applyDecreaseColorDepthEffect(Bitmap src, int bitOffset) {
		// Rounds down to a multiple of bitOffset: with 64, (200,100,50) becomes (192,64,0).
		return channels(src, (v, i) -> v - v % bitOffset);
	}

	public Bitmap applyContrastEffect(Bitmap src, int value) {
		// The factor is ((100+value)/100)², applied about the mid-point 127.5: 0 changes nothing,
		// 100 gives 4×, and -100 gives 0, so every channel becomes 127.
		double f = Math.pow((100 + value) / 100.0, 2);
		return channels(src, (v, i) -> (v - 127.5) * f + 127.5);
	}

	public Bitmap applyEmbossEffect(Bitmap src) {
		// The kernel sums to 0, so flat areas land on the offset 127, mid grey, and only edges
		// stray from it; engrave below does the same with offset 95.
		return convolve(src, new int[] { -1, 0, -1, 0, 4, 0, -1, 0, -1 }, 1, 127);
	}

	public Bitmap applyEngraveEffect(Bitmap src) {
		return convolve(src, new int[] { -2, 0, 0, 0, 2, 0, 0, 0, 0 }, 1, 95);
	}

	public Bitmap applyFleaEffect(Bitmap src) {
		Random random = new Random();
		return each(src, c -> {
			// About one pixel in 20 becomes a random grey; the unseeded Random makes each call
			// differ.
			if (random.nextInt(20) == 0) {
				c[0] = c[1] = c[2] = random.nextInt(256);
			}
		});
	}

	public Bitmap applyGaussianBlurEffect(Bitmap src) {
		// The weights sum to the divisor 16, so a flat area comes out unchanged.
		return convolve(src, new int[] { 1, 2, 1, 2, 4, 2, 1, 2, 1 }, 16, 0);
	}

	public Bitmap applyGammaEffect(Bitmap src, double red, double green, double blue) {
		double[] k = { red, green, blue };
		// Each channel becomes 255·(v/255)^(1/k); k = 1 keeps it, and k = 2 lifts 64 to about 127.
		return channels(src, (v, i) -> 255 * Math.pow(v / 255, 1 / k[i]));
	}

	public Bitmap applyGreyscaleEffect(Bitmap src) {
		return each(src, c -> c[0] = c[1] = c[2] = grey(c));
	}

	public Bitmap applyHueFilter(Bitmap src, int level) {
		return each(src, c -> hsv(c, level, 0, 1));
	}

	public Bitmap applyInvertEffect(Bitmap src) {
		return channels(src, (v, i) -> 255 - v);
	}

	public Bitmap applyMeanRemovalEffect(Bitmap src) {
		return convolve(src, new int[] { -1, -1, -1, -1, 9, -1, -1, -1, -1 }, 1, 0);
	}

	public Bitmap applySaturationFilter(Bitmap src, int level) {
		// Saturation is multiplied by 1 + level and capped at 1, so level 0 leaves the pixel as it
		// is.
		return each(src, c -> hsv(c, 1, 0, 1 + level));
	}

	public Bitmap applySepiaToningEffect(Bitmap src, int depth, double red, double green, double blue) {
		return each(src, c -> {
			double grey = grey(c);
			c[0] = grey + depth * red;
			c[1] = grey + depth * green;
			c[2] = grey + depth * blue;
		});
	}

	public Bitmap applySmoothEffect(Bitmap src, int value) {
		// The divisor value + 8 equals the kernel's sum, so flat areas keep their colour whatever
		// value is.
		return convolve(src, new int[] { 1, 1, 1, 1, value, 1, 1, 1, 1 }, value + 8, 0);
	}

	public Bitmap applyShadingFilter(Bitmap src, int color) {
		// The shift 16, 8, 0 brings color's red, green or blue byte down to bit 0; since v is at
		// most 255, only that byte of the mask matters.
		return channels(src, (v, i) -> (int) v & (color >> (16 - 8 * i)));
	}

	public Bitmap applyTintEffect(Bitmap src, int degree) {
		// Rotates hue by degree: pure red (hue 0) with 120 becomes pure green.
		return each(src, c -> hsv(c, 1, degree, 1));
	}

	private static double grey(double[] c) {
		return 0.299 * c[0] + 0.587 * c[1] + 0.114 * c[2];
	}

	/**
	 * Hue in degrees is multiplied by hueTimes, has hueTurn added and wraps with % 360; saturation
	 * is scaled and capped at 1, and value is kept. The casts drop fractional channel values
	 * before the conversion.
	 */
	private static void hsv(double[] c, float hueTimes, float hueTurn, float saturationTimes) {
		float[] hsv = new float[3];
		Color.RGBToHSV((int) c[0], (int) c[1], (int) c[2], hsv);
		hsv[0] = (hsv[0] * hueTimes + hueTurn) % 360;
		hsv[1] = Math.min(1, hsv[1] * saturationTimes);
		int rgb = Color.HSVToColor(hsv);
		c[0] = Color.red(rgb);
		c[1] = Color.green(rgb);
		c[2] = Color.blue(rgb);
	}

	private static Bitmap channels(Bitmap src, Channel f) {
		return each(src, c -> {
			for (int i = 0; i < 3; i++) {
				c[i] = f.apply(c[i], i);
			}
		});
	}

	private static Bitmap each(Bitmap src, Pixel f) {
		int[] px = pixels(src);
		// One array serves every pixel, so a lambda must write each channel it changes and must
		// not keep the array.
		double[] c = new double[3];
		for (int i = 0; i < px.length; i++) {
			c[0] = Color.red(px[i]);
			c[1] = Color.green(px[i]);
			c[2] = Color.blue(px[i]);
			f.apply(c);
			px[i] = argb(px[i], c);
		}
		return bitmap(src, px);
	}

	// At the edges the nearest pixels stand in for those outside.
	private static Bitmap convolve(Bitmap src, int[] kernel, double divide, double offset) {
		int w = src.getWidth(), h = src.getHeight();
		int[] in = pixels(src), out = new int[in.length];
		for (int i = 0; i < in.length; i++) {
			// New per pixel because the nine products add onto it.
			double[] c = new double[3];
			for (int k = 0; k < 9; k++) {
				// i % w and i / w give the pixel's column and row; k % 3 - 1 and k / 3 - 1 step
				// -1..1 across and down the 3×3 window.
				int x = Math.min(w - 1, Math.max(0, i % w + k % 3 - 1));
				int y = Math.min(h - 1, Math.max(0, i / w + k / 3 - 1));
				int p = in[y * w + x];
				c[0] += kernel[k] * Color.red(p);
				c[1] += kernel[k] * Color.green(p);
				c[2] += kernel[k] * Color.blue(p);
			}
			for (int j = 0; j < 3; j++) {
				c[j] = c[j] / divide + offset;
			}
			// Alpha comes from the centre pixel only.
			out[i] = argb(in[i], c);
		}
		return bitmap(src, out);
	}

	private static int argb(int alphaOf, double[] c) {
		return Color.argb(Color.alpha(alphaOf), clamp(c[0]), clamp(c[1]), clamp(c[2]));
	}

	private static int clamp(double v) {
		// Casting truncates, so 127.9 gives 127; a NaN passes both bounds and casts to 0.
		return (int) Math.max(0, Math.min(255, v));
	}

	private static int[] pixels(Bitmap src) {
		int[] px = new int[src.getWidth() * src.getHeight()];
		// The stride equals the width, so rows sit back to back in the array.
		src.getPixels(px, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		return px;
	}

	private static Bitmap bitmap(Bitmap src, int[] px) {
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		out.setPixels(px, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		return out;
	}
}

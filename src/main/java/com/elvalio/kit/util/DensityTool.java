package com.elvalio.kit.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

public class DensityTool {

    private static final String TAG = "DensityTool";

    /**
     * Calculates a scaled value for a view based on the density of the device
     * @param context
     * @param value
     * @return
     */
	public static int adjustToDensity(Context context, float value) {
		// Scales dp to pixels rounding to nearest: 10dp at density 1.5 gives 15 pixels.
		final float scale = context.getResources().getDisplayMetrics().density;
		return Math.round(value * scale);
	}

	/**
	 * Converts a pixel distance into a density agnostic pixel distance
	 * @param context
	 * @param pixels
	 * @return
	 */
	public static int pixelsToDip(Context context, float pixels) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before the int cast rounds positive values to nearest: 15 pixels at density
	    // 2.0 gives 7.5 plus 0.5, which is 8.
	    return (int) (pixels / scale + 0.5f);
	}

	/**
	 * Calculates a density agnostic pixel distance into a pixel distance
	 * @param context
	 * @param dp
	 * @return
	 */
    public static int dipToPixels(Context context, float dp) {
        final float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

	/**
	 * Scales a drawable based on the density
	 * @param context
	 * @param image
	 * @return
	 */
	public static Drawable scaleDrawable(Context context, Drawable image) {

        // The default of 100 covers every density other than the three listed below, including
        // xhdpi and above.
        float scaleAmount = 100F;

        int density = context.getResources().getDisplayMetrics().densityDpi;
        switch (density) {
        case DisplayMetrics.DENSITY_LOW:
            scaleAmount = 50F;
            break;

        case DisplayMetrics.DENSITY_MEDIUM:
            scaleAmount = 100F;
            break;

        case DisplayMetrics.DENSITY_HIGH:
            scaleAmount = 125F;
            break;
        }

        // The same amount is used for both width and height, so the drawable keeps its aspect
        // ratio. ScaleDrawable takes the fraction to shrink by (0 to 1), so 50 shrinks by half and
        // 100 or more keeps the full size.
        float shrink = Math.max(0F, 1F - scaleAmount / 100F);
        ScaleDrawable scaledDrawable = new ScaleDrawable(image, Gravity.NO_GRAVITY, shrink, shrink);

        return scaledDrawable;
	}

	/**
	 * The percent is a fraction, not 0 to 100: 0.5 on a 1080-pixel-wide display gives 540.
	 */
	public static int pixelsForPercentWidthOfScreen(Context context, float percent) {
	    WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        Display d = w.getDefaultDisplay();
        d.getSize(size);

        return (int) (size.x * percent);
	}

    public static int pixelsForPercentHeightOfScreen(Context context, float percent) {
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        Display d = w.getDefaultDisplay();
        d.getSize(size);

        return (int) (size.y * percent);
    }
}

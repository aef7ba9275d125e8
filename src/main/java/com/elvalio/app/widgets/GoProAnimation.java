/*
 * Builds a looping animation from 28 PNG frames in the app's assets and shows it as this view's
 * background. The fps value comes from an optional fps attribute in a custom XML namespace and
 * defaults to 15. Callers must call instantiate() before start(); until then animation is null and
 * start() does nothing.
 */
package com.elvalio.app.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvalio.kit.development.DebugLog;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * Custom animation view, just pulls images from a directory and plays them in a loop
 */
public class GoProAnimation extends ImageView {
	
	private static final String TAG = "GoProAnimation";
	private static final String DIGIFIT_XML_NAMESPACE = "http://www.elvalio.com";
	
	private AnimationDrawable animation;
	private int fps = 15;
	
	public GoProAnimation(Context context) {
		super(context);
	}	
	
	public GoProAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		fps = attrs.getAttributeIntValue(DIGIFIT_XML_NAMESPACE, "fps", fps);
	}
	
	public void instantiate() {
		initWithFramesFromAssetDirectory("goproanimation/");
	}
	
	private void initWithFramesFromAssetDirectory(String assetDirectory) {
		AssetManager am = getContext().getAssets();
		animation = new AnimationDrawable();
		BitmapFactory.Options options = null;
		for (int i = 1; i <= 28; i++) {
			// Zero-pads single digits, so i = 7 opens goproanimation/upgrade_gopro_07.png and i =
			// 12 opens upgrade_gopro_12.png.
			String nextImage = String.format("%supgrade_gopro_%s%d.png", assetDirectory, (i < 10 ? "0" : ""), i);
			try {
				BufferedInputStream bufferedStream = new BufferedInputStream(am.open(nextImage), 8000);
				options = new BitmapFactory.Options();
				// Decodes at half width and half height; the outWidth and outHeight used below are
				// these reduced sizes of the last frame decoded.
				options.inSampleSize = 2;
				Drawable drawable = new BitmapDrawable(getContext().getResources(), BitmapFactory.decodeStream(bufferedStream, null, options));
				animation.addFrame(drawable, millisForFps());
				bufferedStream.close();
			} catch (IOException exception) {
				// A frame that fails to open is logged and skipped, and the loop keeps the
				// remaining frames.
				DebugLog.e(TAG, "IOException: " + exception);
			}
		}
		setMinimumWidth(options.outWidth);
		setMinimumHeight(options.outHeight);
		animation.setOneShot(false);
		setBackgroundDrawable(animation);
	}

	private int millisForFps() {
		int desiredFps = 50;
		if(fps > 0) {
			// Integer division: fps 15 gives 66 ms per frame, and fps of 0 or less falls back to
			// 50 ms.
			desiredFps = (1000/fps);
		}
		return desiredFps;
	}

	public int getFPS() {
		return fps;
	}

	/**
	 * Frame durations are fixed when frames are added, so only a later instantiate() uses the new
	 * rate.
	 */
	public void setFPS(int fps) {
		this.fps = fps;
	}
	
	public void start() {
		if (animation != null) {
			animation.start();
		}
	}

}

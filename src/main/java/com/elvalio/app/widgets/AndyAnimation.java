package com.elvalio.app.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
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
 * A widget used to run an animation of Andy.
 */
public class AndyAnimation extends ImageView
{
	/**
	 * A static String that is used when accessing attributes in this view's XML definition. 
	 */
	private static final String DIGIFIT_XML_NAMESPACE = "http://blog.elvalio.com";

	/**
	 * A static String that is used to refer to the black background animation.
	 */
	public static final String ANDY_ANIMATION_BLACK_BACKGROUND = "black_bg";

	/**
	 * A static String that is used to refer to the white background animation.
	 */
	public static final String ANDY_ANIMATION_WHITE_BACKGROUND = "white_bg";

	/**
	 * A static String that is used to refer to the 'Hands at Side' image.
	 */
	public static final String ANDY_HANDS_AT_SIDE = "hands_at_side";

	/**
	 * A log tag used when logging debug messages.
	 */
	private static final String TAG = "AndiAnimation";

	/**
	 * The AnimationDrawable used by this view.
	 */
	private AnimationDrawable animation;

	/**
	 * The type of animation associated with this view.
	 */
	private String type;

	/**
	 * The number of frames per second that this animation should be run at.
	 */
	private int fps = 20;

	/**
	 * A constructor which is used by the LayoutInflater as it loads the view from the application's
	 * layout XML.  The custom "type" and "fps" attributes are read from the view's XML namespace.
	 * 
	 * @param context the context to inflate the view with.
	 * @param attrs the AttributeSet to use with this view.
	 */
	public AndyAnimation(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Without an XML "type" attribute the field is null, and instantiate then loads nothing.
		this.type = attrs.getAttributeValue(DIGIFIT_XML_NAMESPACE, "type");
		// The inflate path defaults fps to 20, matching the field's default.
		this.fps = attrs.getAttributeIntValue(DIGIFIT_XML_NAMESPACE, "fps", 20);
	}

	/**
	 * A constructor, which creates a new AndyAnimation view, and intializes the view's animation
	 * type with the supplied type String.
	 * 
	 * @param context the context to inflate the view with.
	 * @param type the type of animation that is to be run.
	 */
	public AndyAnimation(Context context, String type)
	{
		super(context);
		this.type = type;
	}
	
	/**
	 * This method instantiates this view's animation.
	 */
	public void instantiate()
	{
		DebugLog.i(TAG, "instantiate()");
		if (ANDY_ANIMATION_BLACK_BACKGROUND.equals(this.type))
		{
			initWithFramesFromAssetDirectory("andyanimation/blackbg/");
		} else if (ANDY_ANIMATION_WHITE_BACKGROUND.equals(this.type))
		{
			initWithFramesFromAssetDirectory("andyanimation/whitebg/");
		} else if (ANDY_HANDS_AT_SIDE.equals(this.type))
		{
			initAndyHandsAtSide();
		}
	}

	/**
	 * This method initializes the view with the Andy hands at side image.
	 */
	private void initAndyHandsAtSide()
	{
		AssetManager am = this.getContext().getAssets();
		Drawable drawable = null;
		String theImage = "andyanimation/andy-hands-at-side.png";
		try
		{
			BufferedInputStream bis = new BufferedInputStream(am.open(theImage), 8000);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Full resolution for this single image, while animation frames are decoded at half
			// size.
			opt.inSampleSize = 1;
			Bitmap buffer = BitmapFactory.decodeStream(bis, null, opt);
			drawable = new BitmapDrawable(this.getContext().getResources(), buffer);
			bis.close();
		} catch (IOException e)
		{
			DebugLog.e(TAG, "IOException: " + e);
		}

		// On an IO failure the drawable is null, which clears the background.
		this.setBackgroundDrawable(drawable);
	}

	/**
	 * This method initializes the view with an animation, using the frames from the specified 
	 * asset directory.
	 *  
	 * @param dir the directory to initialize this animation from.
	 */
	private void initWithFramesFromAssetDirectory(String dir)
	{
		AssetManager am = this.getContext().getAssets();
		animation = new AnimationDrawable();
		BitmapFactory.Options opt = null;
		// Frame names follow a fixed pattern with two-digit numbering, so frame 7 is
		// "andisaltando0007.jpg" and frame 12 is "andisaltando0012.jpg".
		for (int i = 1; i <= 50; ++i)
		{
			String nextImage = String.format("%sandisaltando00%s%d.jpg", dir,
					(i < 10 ? "0" : ""), i);
			try
			{
				BufferedInputStream bis = new BufferedInputStream(am.open(nextImage), 8000);
				opt = new BitmapFactory.Options();
				// Frames are decoded at half width and height to save memory across 50 bitmaps.
				opt.inSampleSize = 2;
				Drawable drawable = new BitmapDrawable(this.getContext().getResources(),
						BitmapFactory.decodeStream(bis, null, opt));
				animation.addFrame(drawable, this.millisForFps());
				bis.close();
			} catch (IOException e)
			{
				DebugLog.e(TAG, "IOException: " + e);
			} catch (OutOfMemoryError e)
			{
				DebugLog.e(TAG, "OUTOFMEMORYERROR: " + e);
				break;
			}
		}
		// opt stays null when no frame could be opened
		if (opt != null)
		{
			// The size comes from the last decode attempted, reported already halved by
			// inSampleSize.
			this.setMinimumWidth(opt.outWidth);
			this.setMinimumHeight(opt.outHeight);
		}
		animation.setOneShot(false);
		this.setBackgroundDrawable(animation);
	}

	/**
	 * This method returns the delay time to use in milliseconds, calculated from the frames per
	 * second value of this view.
	 * 
	 * @return the time to wait between animation frames.
	 */
	private int millisForFps()
	{
		int ms = 50;
		if (fps > 0)
		{
			// Integer division, so 20 fps gives 50 ms and 30 fps gives 33 ms. Zero or negative fps
			// falls back to 50 ms.
			ms = 1000 / fps;
		}
		return ms;
	}

	/**
	 * A getter method for this view's type.
	 * 
	 * @return the type of animation that is active for this view.
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * A setter method for this view's type.
	 * @param type the type of animation to display with this view.
	 */
	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * A getter method for this view's frames per second setting.
	 * 
	 * @return the frames per second to run the animation at.
	 */
	public int getFPS()
	{
		return fps;
	}

	/**
	 * A setter method for this view's frames per second setting.
	 *  
	 * @param fps the frames per second to play the animation.
	 */
	public void setFPS(int fps)
	{
		this.fps = fps;
	}

	/**
	 * This method starts the animation for this view.
	 */
	public void start()
	{
		// The animation only exists after instantiate with a background type; otherwise start does
		// nothing.
		if (this.animation != null)
		{
			DebugLog.i(TAG, "starting animation");
			this.animation.start();
		}
	}
}

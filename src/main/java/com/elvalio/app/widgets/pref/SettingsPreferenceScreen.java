/*
 * Draws a settings row from a custom layout holding an icon, a title and up to two small sensor
 * icons. The icon, title and key can come from attributes in a custom XML namespace, and the icon
 * and sensor images can also be set in code. Setters store their value and refresh the views only
 * if a row is already bound; onBindView captures the row's views and applies everything stored, so
 * values set earlier appear on the next bind. The icon is scaled to 40 and sensor icons to 30
 * density-adjusted units each time they are applied.
 */
package com.elvalio.app.widgets.pref;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.util.DensityTool;

/**
 *  This class provides custom preference layout to the settings page
 *
 */
public class SettingsPreferenceScreen extends Preference {
	private final String TAG = "SettingsPreferenceScreen";

	private static final String DIGIFIT_XML_NAMESPACE = "http://blog.elvalio.com";

	/**
	 * Drawable used for the icon when no bitmap has been given; stays 0 if the XML has no src
	 * attribute.
	 */
	private int imageResource;
	/**
	 * Set through updateImageView(Bitmap); once set, it is used instead of imageResource on every
	 * later refresh.
	 */
	private Bitmap bitmap;
	/**
	 * -1 means no sensor icon, and the matching view is then hidden.
	 */
	private int sensorResource1 = -1;
	private int sensorResource2 = -1;
	private String title;
	private String key;
	/**
	 * Views from the most recent onBindView; null until the first bind, which the update methods
	 * check before touching them.
	 */
	private ImageView imageView;
	private TextView textView;

	private ImageView sensorImage1;
	private ImageView sensorImage2;

	public SettingsPreferenceScreen(Context context, AttributeSet attrs) {
		super(context, attrs);

		setValuesFromXml(context, attrs);
	}

	public SettingsPreferenceScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setValuesFromXml(context, attrs);
	}

	private void setValuesFromXml(Context context, AttributeSet attrs) {

		String imageString = attrs.getAttributeValue(DIGIFIT_XML_NAMESPACE, "src");

		if (imageString != null) {
			// With a null type argument, getIdentifier needs the resource type written into the
			// name, and an unknown name yields 0.
			imageResource = context.getResources().getIdentifier(imageString,null, context.getPackageName());
		}

		title = attrs.getAttributeValue(DIGIFIT_XML_NAMESPACE,"title");
		key = attrs.getAttributeValue(DIGIFIT_XML_NAMESPACE,"key");
	}

	public void setImageResource(int resourceId) {
		imageResource = resourceId;
		updateImageView();
	}

	public void setSensorImage1Resource(int resourceId) {
		sensorResource1 = resourceId;
		updateSensorImage1();
	}
	
	public void setSensorImage2Resource(int resourceId) {
		sensorResource2 = resourceId;
		updateSensorImage2();
	}

	/**
	 * Only stores the title; it reaches the TextView on the next onBindView.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public ImageView getImageView() {
		return imageView;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// The superclass view is built and then discarded; the row is the inflated custom layout,
		// or null if inflation throws.
		super.onCreateView(parent);
		RelativeLayout layout = null;

		try {
			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (RelativeLayout) mInflater.inflate(R.layout.settings_custom_preference, parent, false);
		} catch (Exception e) {
			DebugLog.e(TAG,"Error creating custom preference" + e);
		}

		return layout;
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);

		imageView = (ImageView) view.findViewById(R.id.settings_custom_preference_image);
		textView = (TextView) view.findViewById(R.id.settings_custom_preference_title);
		textView.setText(title);
		sensorImage1 = (ImageView) view.findViewById(R.id.sensor_image_1);
		sensorImage2 = (ImageView) view.findViewById(R.id.sensor_image_2);

		updateImageView();
		updateSensorImage1();
		updateSensorImage2();
	}

	/**
	 * Uses the bitmap from updateImageView(Bitmap) if one was given, otherwise loads
	 * imageResource, which must be a bitmap drawable for the cast to hold.
	 */
	void updateImageView() {
		if (imageView != null) {
			Bitmap bm;
			if (bitmap != null) {
				bm = Bitmap.createScaledBitmap(bitmap,
						DensityTool.adjustToDensity(getContext(), 40),
						DensityTool.adjustToDensity(getContext(), 40),
						true);
				imageView.setImageBitmap(bm);
			}else {
				BitmapDrawable bg = (BitmapDrawable) getContext().getResources().getDrawable(imageResource);
				bm = Bitmap.createScaledBitmap(bg.getBitmap(),
						DensityTool.adjustToDensity(getContext(), 40),
						DensityTool.adjustToDensity(getContext(), 40),
						true);
				imageView.setImageBitmap(bm);
			}
		}
	}

	/**
	 * Remembers the bitmap so later binds redraw it, and scales and shows it at once if a row is
	 * already bound.
	 */
	public void updateImageView(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (imageView != null) {
			Bitmap bm;
			bm = Bitmap.createScaledBitmap(bitmap,
					DensityTool.adjustToDensity(getContext(), 40),
					DensityTool.adjustToDensity(getContext(), 40),
					true);
			imageView.setImageBitmap(bm);
		}
	}

	void updateSensorImage1() {
		if (sensorImage1 != null) {
			if (sensorResource1 != -1) {
				Bitmap bm;
				BitmapDrawable bg1 = (BitmapDrawable) getContext().getResources().getDrawable(sensorResource1);
				bm = Bitmap.createScaledBitmap(bg1.getBitmap(),
						DensityTool.adjustToDensity(getContext(), 30),
						DensityTool.adjustToDensity(getContext(), 30),
						true);

				sensorImage1.setImageBitmap(bm);	
				sensorImage1.setVisibility(View.VISIBLE);
			}else {
				// INVISIBLE rather than GONE keeps the icon's space, so rows line up with or
				// without a sensor icon.
				sensorImage1.setVisibility(View.INVISIBLE);
			}
		}
	}

	void updateSensorImage2() {
		if (sensorImage2 != null) {
			if (sensorResource2 != -1) {
				Bitmap bm;
				BitmapDrawable bg2 = (BitmapDrawable) getContext().getResources().getDrawable(sensorResource2);
				bm = Bitmap.createScaledBitmap(bg2.getBitmap(),
						DensityTool.adjustToDensity(getContext(), 30),
						DensityTool.adjustToDensity(getContext(), 30),
						true);

				sensorImage2.setImageBitmap(bm);
				sensorImage2.setVisibility(View.VISIBLE);
			}else {
				sensorImage2.setVisibility(View.INVISIBLE);
			}
		}
	}
}

/*
 * Inflates the dashboard_widget layout into this RelativeLayout. Its setters write an icon, a
 * primary value with its units, and left, center and right secondary value/unit pairs into the
 * inflated views.
 */
package com.elvalio.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.app.R;

public class DashboardWidget extends RelativeLayout {
	
	ImageView image;
	
	TextView primaryText;
	TextView primaryUnits;
	
	TextView secondaryLeftText;
	TextView secondaryLeftUnits;
	
	TextView secondaryCenterText;
	TextView secondaryCenterUnits;

	TextView secondaryRightText;
	TextView secondaryRightUnits;
	
	/**
	 * View.inflate with this as root attaches the layout's children here, so the lookups below
	 * search that tree; each listed id must exist in the layout, or the matching field stays null.
	 */
	public DashboardWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		View.inflate(context, R.layout.dashboard_widget, this);
		
		image = (ImageView) findViewById(R.id.stats_icon);
		
		primaryText = (TextView) findViewById(R.id.primary_text);
		primaryUnits = (TextView) findViewById(R.id.primary_units);
		
		secondaryLeftText = (TextView) findViewById(R.id.secondary_text_left);
		secondaryLeftUnits = (TextView) findViewById(R.id.secondary_units_left);
		
		secondaryCenterText = (TextView) findViewById(R.id.secondary_text_center);
		secondaryCenterUnits = (TextView) findViewById(R.id.secondary_units_center);
		
		secondaryRightText = (TextView) findViewById(R.id.secondary_text_right);
		secondaryRightUnits = (TextView) findViewById(R.id.secondary_units_right);
	}
	
	/**
	 * Takes a drawable resource id, not a Drawable object.
	 */
	public void setImageView( int drawable )
	{
		image.setImageResource(drawable);
	}
	
	public void setPrimaryText( String text )
	{
		primaryText.setText(text);
	}
	
	/**
	 * Takes a resolved color value such as 0xFFFF0000, not a color resource id.
	 */
	public void setPrimaryTextColor( int color )
	{
		primaryText.setTextColor(color);
	}
	
	public void setPrimaryUnits( String text )
	{
		primaryUnits.setText(text);
	}
	
	public void setPrimaryUnitsColor( int color )
	{
		primaryUnits.setTextColor(color);
	}
	
	/**
	 * Each secondary slot has separate value and unit setters but no color setter, unlike the
	 * primary pair.
	 */
	public void setSecondaryLeftText( String text )
	{
		secondaryLeftText.setText(text);
	}
	
	public void setSecondaryLeftUnits( String text )
	{
		secondaryLeftUnits.setText(text);
	}
	
	public void setSecondaryCenterText( String text )
	{
		secondaryCenterText.setText(text);
	}
	
	public void setSecondaryCenterUnits( String text )
	{
		secondaryCenterUnits.setText(text);
	}

	public void setSecondaryRightText( String text )
	{
		secondaryRightText.setText(text);
	}
	
	public void setSecondaryRightUnits( String text )
	{
		secondaryRightUnits.setText(text);
	}
}

package com.elvalio.kit.stories;

import android.content.Context;

import com.elvalio.kit.json.JSONUtils;

import org.json.JSONObject;

/** All elements in a story will be derived from this */
public abstract class StoryFormElement {
	protected static final String WLtype =  "type";
	protected String type;
	protected String name;
	protected StoryFormAction action;
	protected String text;
	protected String backgroundColor;
	protected String layoutStyleName;
	protected String textColor;
	protected String textAlignment;
	protected String fontName;
	protected String fontSize;
	protected String layoutPanelName;
	protected String backgroundImage;
	/**
	 * Subclasses set these defaults themselves; the base constructor only reads the type.
	 */
	protected Boolean useable = true;
	protected Boolean shouldAlert = false;


	/** Generic Elements Always have a Type */
	public StoryFormElement(JSONObject dict) {
		// The type key matches the one StoryFormPage reads to pick the subclass from the factory.
		type = JSONUtils.getString(dict, WLtype);
	}

	public abstract StoryElementView createView(Context context, StoryForm story, Boolean shouldAlert);
	public abstract float getNaturalHeightForView(StoryElementView view); 
	/** Serialized version */
	public abstract JSONObject toJSONObject();
	
	/* Subclasses override this as appropriate */
	public String getSummary() {
		return null;
	}
	public StoryFormAction getAction() {
		return this.action;
	}
}

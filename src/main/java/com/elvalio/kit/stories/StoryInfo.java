/*
 * Holds the story's category, read from the "category" key of the same JSON object the story is
 * parsed from.
 */
package com.elvalio.kit.stories;

import com.elvalio.kit.json.JSONUtils;

import org.json.JSONObject;

public class StoryInfo {
	private static final String WLcategory = "category";
	String category;
	Boolean isFavorite;
	
	public StoryInfo(JSONObject dict) {
		category = JSONUtils.getString(dict, WLcategory);
	}
	public String getCategory() {
		return category;
	}
}

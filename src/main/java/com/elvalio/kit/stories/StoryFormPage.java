/*
 * One story page: it turns an elements array into elements through the factory, choosing the class
 * by each entry's "type". It serializes back to an object holding an "elements" array. Entries the
 * factory cannot build are dropped, so a page may hold fewer elements than its array had.
 */
package com.elvalio.kit.stories;

import com.elvalio.kit.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoryFormPage {
	
	/**
	 * Used only on output; on input StoryForm pulls this array out before calling the constructor.
	 */
	private static String WLelements = "elements";
	private List<StoryFormElement> elements;
	
	/**
	 * A null array leaves elements null, and getElements callers must cope with
	 * that.
	 */
	public StoryFormPage(JSONArray elementsArray) {
		super();
		if (elementsArray != null) {
			elements = new ArrayList<StoryFormElement>();
			for (int i = 0; i < elementsArray.length(); i++) {
				JSONObject dict = JSONUtils.getJSONObjectFromArray(elementsArray, i);
				// Figure what kind of element this is;
				String type = JSONUtils.getString(dict, "type");
				
				// A missing or unregistered type comes back null and the entry is skipped.
				StoryFormElement element = StoryFormElementFactory.getInstance().createElementFromDictionary(type, dict);
				if (element != null) {
					elements.add(element);
				}
			}
		}
	}
	
	public String toJSON() {
		JSONObject pageDict = this.toJSONObject();
		return JSONUtils.toString(pageDict, 0);
	}
	
	public JSONObject toJSONObject() {
		JSONObject result = new JSONObject();
		JSONArray elementsArray = new JSONArray();
		// The null check lets a page built from a null array serialize as an empty "elements"
		// array.
		for (int i = 0; elements != null && i < elements.size(); i++) {
			StoryFormElement element = elements.get(i);
			JSONObject elementDict = element.toJSONObject();
			if (elementDict != null) {
				elementsArray.put(elementDict);
			}
		}
		JSONUtils.put(result, WLelements, elementsArray);
		return result;
	}
	public List<StoryFormElement> getElements() {
		return elements;
	}


}

/*
 * Builds a story model from a JSON object and writes it back out. The constructor reads the id
 * first. Only when the id is present does it parse the other strings, a StoryInfo and the pages,
 * each page built from that page's "elements" array. toJSONObject always writes the id and pages,
 * writes the other strings only when non-null, and takes the category from storyInfo.
 * getSummaryForShare joins the element summaries of the first page.
 */
package com.elvalio.kit.stories;

import com.elvalio.kit.json.JSONUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoryForm {

	/**
	 * Keys shared by parsing and serializing; StoryInfo reads the category with the same
	 * "category" key, so written output can be parsed back.
	 */
	private static final String WLstoryId = "id";
	private static final String WLpages = "pages";
	private static final String WLlayoutName = "layout_name";
	private static final String WLstyleSheetName = "style_sheet";
	private static final String WLtitle = "headline";
	private static final String WLteaser = "teaser";
	private static final String WLelements = "elements";
	private static final String WLcategory = "category";

	private List<StoryFormPage> pages;
	private String storyId;
	private String layoutName;
	private String styleSheetName;
	private String title;
	private String teaser;
	/**
	 * Neither read from nor written to JSON, so every parsed form starts as not favorite.
	 */
	private Boolean isFavorite = false;
	private StoryInfo storyInfo;


	public StoryForm(JSONObject dict) {
		String fullStoryId = JSONUtils.getString(dict, WLstoryId);
		// When the id is absent, every other field stays null, pages included.
		if (fullStoryId != null) {
			// The id may be a pipe-separated path; the last piece is the story id
			String[] pieces = fullStoryId.split("\\|");
			// Example: "a|b|42" gives "42", while "42" is one piece and is kept whole; "a|" also
			// yields one piece because split drops trailing empty strings, so it is kept as "a|".
			if (pieces.length > 1)
				storyId = pieces[pieces.length - 1];
			else
				storyId = fullStoryId;
			layoutName = JSONUtils.getString(dict, WLlayoutName);
			styleSheetName = JSONUtils.getString(dict, WLstyleSheetName);
			title = JSONUtils.getString(dict, WLtitle);
			teaser = JSONUtils.getString(dict, WLteaser);
			storyInfo = new StoryInfo(dict);
			pages = new ArrayList<StoryFormPage>();
			JSONArray pagesArray = JSONUtils.getJSONArray(dict, WLpages);
			if (pagesArray != null) {
				for (int i = 0; i < pagesArray.length(); i++) {
					// Only the page's "elements" array is used; any other keys on a page object
					// are ignored here.
					JSONObject pageDict = JSONUtils.getJSONObjectFromArray(pagesArray, i);
					JSONArray elementsArray = JSONUtils.getJSONArray(pageDict, WLelements);
					StoryFormPage page = new StoryFormPage(elementsArray);
					if (page != null) {
						pages.add(page);
					}
				}
			}
		}
	}

	public String toJSON() {
		JSONObject dict = this.toJSONObject();
		return dict.toString();
	}

	public JSONObject toJSONObject() {
		JSONObject dict = new JSONObject();
		// Writes the trimmed id, so a pipe-separated path read in comes back out as its last piece
		// only.
		JSONUtils.put(dict, WLstoryId, storyId);
		if (layoutName != null) {
			JSONUtils.put(dict, WLlayoutName, layoutName);
		}
		if (styleSheetName != null) {
			JSONUtils.put(dict, WLstyleSheetName, styleSheetName);
		}
		if (title != null) {
			JSONUtils.put(dict, WLtitle, title);
		}
		if (teaser != null) {
			JSONUtils.put(dict, WLteaser, teaser);
		}
		if (storyInfo != null) {
			// Category lives on storyInfo rather than on this class, and is written under the key
			// StoryInfo reads it from.
			JSONUtils.put(dict, WLcategory, storyInfo.getCategory());
		}
		JSONArray pagesArray = new JSONArray();
		// Pages whose toJSONObject returns null are left out of the array.
		for (int i = 0; i < pages.size(); i++) {
			StoryFormPage page = pages.get(i);
			JSONObject pageDict = page.toJSONObject();
			if (pageDict != null) {
				pagesArray.put(pageDict);
			}
		}
		JSONUtils.put(dict, WLpages, pagesArray);
		return dict;
	}
	public String getStoryId() {
		return storyId;
	}

	public void setStoryId(String storyId) {
		this.storyId = storyId;
	}

	public String getLayoutName() {
		return layoutName;
	}

	public void setLayoutName(String layoutName) {
		this.layoutName = layoutName;
	}
	public String getStyleSheetName() {
		return styleSheetName;
	}

	public void setStyleSheetName(String styleSheetName) {
		this.styleSheetName = styleSheetName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTeaser() {
		return teaser;
	}

	public void setTeaser(String teaser) {
		this.teaser = teaser;
	}

	public List<StoryFormPage> getPages() {
		return pages;
	}

	public void setPages(List<StoryFormPage> pages) {
		this.pages = pages;
	}

	public StoryInfo getStoryInfo() {
		return storyInfo;
	}

	public void setStoryInfo(StoryInfo info) {
		this.storyInfo = info;
	}

	/**
	 * Null when there is no StoryInfo, as after parsing JSON without an id.
	 */
	public String getCategory() {
		return (this.storyInfo == null) ? null : this.storyInfo.getCategory();
	}

	public Boolean getIsFavorite() {
		return isFavorite;
	}
	public void setIsFavorite(Boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	/**
	 * Appends each non-null getSummary() of the first page's elements in order and ignores later
	 * pages; summaries "A", null, "B" give "AB", and no pages give "".
	 */
	public String getSummaryForShare() {
		String result = "";
        if (pages != null && pages.size() > 0) {
            StoryFormPage page = pages.get(0);
            List<StoryFormElement> elements = page.getElements();
            // A first page built without an elements array gives "".
            if (elements != null) for (StoryFormElement element : elements) {
            	String elementText = element.getSummary();
            	if (elementText != null)
            		result = result + String.format(Locale.US,"%s", elementText);
            }
        }
		return result;
	}

}

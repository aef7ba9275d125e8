/*
 * A lazily created singleton that maps a type string to an element class and instantiates that
 * class by reflection through its public JSONObject constructor. The map must be set through
 * setTypeToClassDictionary before pages are parsed. Until then, and for a null or unregistered
 * type, creation returns null. Reflection failures print a stack trace and also return null, which
 * StoryFormPage treats as an element to skip.
 */
package com.elvalio.kit.stories;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.json.JSONObject;

public class StoryFormElementFactory {
	
	private static StoryFormElementFactory theFactory;
	private Map<String, Class<? extends StoryFormElement>> typeToClassDict;
	
	private StoryFormElementFactory() {
	}
	public static StoryFormElementFactory getInstance() {
		if (theFactory == null)
			theFactory = new StoryFormElementFactory();
		return theFactory;
	}
	public void setTypeToClassDictionary(Map<String, Class<? extends StoryFormElement>> map) {
		// Replaces the whole map; later lookups see only the new entries.
		typeToClassDict = map;
	}
		
	/** Instantiates the class registered for the type through its (JSONObject) constructor */
	public StoryFormElement createElementFromDictionary(String type, JSONObject dict ) {
		StoryFormElement result = null;
		if (typeToClassDict != null && type != null) {
			Class<? extends StoryFormElement> c = typeToClassDict.get(type);
			if (c != null) {
				Constructor<? extends StoryFormElement> constructor;
				try {
					// getConstructor finds only a public constructor whose single parameter is
					// exactly JSONObject.
					constructor = c.getConstructor(JSONObject.class);
					result = constructor.newInstance(dict);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					// Wraps an exception thrown inside the element's own constructor.
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public float getNaturalHeightForView(StoryElementView view) {
		return 0f;
	}
}

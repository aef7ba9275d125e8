/*
 * Wraps org.json access so that missing keys, wrong types and null inputs give a default instead
 * of an exception: null for objects, arrays and strings, false for booleans and -1 for numbers.
 * The same wrappers support flat text encodings. An object's string-valued entries become either
 * "key|value|key|value" or "key:value;key:value", and the pipe form can be parsed back into an
 * object. Further helpers load an object from an asset file and compare two objects by walking the
 * first one's keys.
 */
package com.elvalio.kit.json;

import android.content.Context;
import android.content.res.AssetManager;

import com.elvalio.kit.development.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils 
{
	private final static String TAG = "JSONUtils";
	
	/**
	 * Both bad JSON text and a null string are logged and give null.
	 */
	public static JSONObject getJSONObjectFromString(String string)
	{
		JSONObject object = null;
		
		try
		{
			object = new JSONObject(string);
		}
		catch(JSONException e)
		{
			DebugLog.e(TAG, "JSONException: " + e);
		}
		catch(NullPointerException e)
		{
			DebugLog.e(TAG, "NullPointerException: " + e);
		}
		
		return object;
	}

	public static JSONArray getJSONArrayFromString(String string)
	{
		JSONArray array = null;
		
		try
		{
			array = new JSONArray(string);
		}
		catch(JSONException e)
		{
			// Do nothing
		}
		catch(NullPointerException e)
		{
			// Do nothing
		}
		
		return array;
	}
	
	public static JSONObject getJSONObject(JSONObject parent, String key)
	{
		JSONObject object = null;
		
		try
		{
			// A missing key or a value that is not an object throws JSONException, which is
			// swallowed, so the result is null.
			object = parent.getJSONObject(key);
		}
		catch(JSONException e)
		{
			// Do nothing
		}
		catch(NullPointerException e)
		{
			DebugLog.e(TAG, "NullPointerException: " + e);
		}
		
		return object;
	}
	
	public static JSONArray getJSONArray(JSONObject parent, String key)
	{
		JSONArray array = null;
		
		try
		{
			array = parent.getJSONArray(key);
		}
		catch(JSONException e)
		{
			// Do nothing
		}
		catch(NullPointerException e)
		{
			DebugLog.e(TAG, "NullPointerException: " + e);
		}
		
		return array;
	}
	
	public static JSONObject getJSONObjectFromArray(JSONArray ary, int index)
	{
		JSONObject object = null;
		
		try
		{
			object = ary.getJSONObject(index);
		}
		catch(JSONException e)
		{
			// Do nothing
		}
		catch(NullPointerException e)
		{
			DebugLog.e(TAG, "NullPointerException: " + e);
		}
		
		return object;
	}

	public static String getString(JSONObject obj, String key)
	{
		String string = null;
		
		try
		{
			// A nested object is not returned as a string
			Object checkEmptyObject = obj.get(key);
			if(checkEmptyObject instanceof JSONObject)
			{
				DebugLog.e(TAG, "!!! CAUGHT UNINTENDED DICT WHEN CALLING GET STRING !!!");
			}
			else
			{
				// Numbers, booleans and arrays are converted to their text form by getString
				// rather than rejected.
				string = obj.getString(key);
			}			
		}
		catch(JSONException e)
		{
			// Do nothing
		}
		catch(NullPointerException e)
		{
			DebugLog.e(TAG, "NullPointerException: " + e);
		}
		
		return string;
	}
	
	public static boolean getBoolean(JSONObject obj, String key)
	{
		boolean booleanValue = false;
		
		try
		{
			booleanValue = obj.getBoolean(key);
		}
		catch(JSONException e)
		{
			// Do nothing
		}
		catch(NullPointerException e)
		{
			DebugLog.e(TAG, "NullPointerException: " + e);
		}
		
		return booleanValue;
	}
	
	public static int getInt(JSONObject obj, String key)
	{
		// Because -1 is also the fallback, a stored -1 and a missing or non-numeric key return the
		// same value; getFloat, getLong and getDouble follow the same rule.
		int integer = -1;
		
		try
		{
			integer = obj.getInt(key);
		}
		catch(JSONException e)
		{
			// Do nothing
		}
		catch(NullPointerException e)
		{
			DebugLog.e(TAG, "NullPointerException: " + e);
		}
		
		return integer;
	}
	
	public static float getFloat(JSONObject obj, String key)
	{
		float floatValue = -1;
		
		try
		{
			// The value is read as a double and narrowed, so precision beyond float is lost.
			floatValue = (float) obj.getDouble(key);
		}
		catch(JSONException e)
		{
			// Do nothing
		}
		catch(NullPointerException e)
		{
			DebugLog.e(TAG, "NullPointerException: " + e);
		}
		
		return floatValue;
	}
	
	public static long getLong(JSONObject obj, String key)
	{
		long longValue = -1;
		
		try
		{
			longValue = obj.getLong(key);
		}
		catch(JSONException e)
		{
			// Do nothing
		}
		catch(NullPointerException e)
		{
			DebugLog.e(TAG, "NullPointerException: " + e);
		}
		
		return longValue;
	}
	
	public static double getDouble(JSONObject obj, String key)
	{
		double doubleValue = -1;
		
		try
		{
			doubleValue = obj.getDouble(key);
		}
		catch(JSONException e)
		{
			// Do nothing
		}
		catch(NullPointerException e)
		{
			DebugLog.e(TAG, "NullPointerException: " + e);
		}
		
		return doubleValue;
	}
	
	public static String getString(JSONArray keys, int index)
	{
		String string = null;
		
		try
		{
			string = keys.getString(index);
		}
		catch(JSONException e)
		{
			// Do nothing
		}
		catch(NullPointerException e)
		{
			DebugLog.e(TAG, "NullPointerException: " + e);
		}
		
		return string;
	}

	public static boolean put(JSONObject obj, String key, Object value)
	{
		boolean successful = false;
		
		try
		{
			obj.put(key, value);
			// Set only after put returns, so false means the put threw, for example for a null
			// object.
			successful = true;
		}
		catch(JSONException e)
		{
			// Do nothing
		}
		catch(NullPointerException e)
		{
			DebugLog.e(TAG, "NullPointerException: " + e);
		}
		
		return successful;
	}

	public static String toString(JSONObject obj, int indent)
	{
		String string = null;
		
		try
		{
			string = obj.toString(indent);
		}
		catch(JSONException e)
		{
			// Do nothing
		}
		catch(NullPointerException e)
		{
			DebugLog.e(TAG, "NullPointerException: " + e);
		}

		return string;
	}
	
	public static JSONObject getJSONObjectFromResource(Context context, String resourceName)
	{
		AssetManager assets = context.getAssets();
		InputStream stream = null;
		
		try 
		{
			// A missing asset returns null immediately; the stream is null here only in that case.
			stream = assets.open(resourceName);
		} 
		catch (IOException e) 
		{
			DebugLog.e(TAG, "IOException: " + e);
			return null;
		}
		
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		
		try
		{ 
			// Bytes are copied one at a time until read returns -1 at end of stream; if a read
			// fails partway, the bytes so far are still parsed below.
			int ctr = stream.read();
			
			while(ctr != -1) 
			{ 
				output.write(ctr); 
				ctr = stream.read(); 
			} 
		} 
		catch (IOException e) 
		{
			DebugLog.e(TAG, "IOException: " + e);
		}
		finally
		{
			if (stream != null) 
			{ 
				try 
				{ 
					stream.close(); 
				} 
				catch (IOException e) 
				{ 
					// Ignore close failures
				} 
			} 
		}
		
		JSONObject dict = null;
		try
		{
			// The bytes are decoded with the platform default charset; text that is not a JSON
			// object logs the error and gives null.
			dict = new JSONObject(output.toString());
		}
		catch(JSONException e)
		{
			DebugLog.e(TAG, "JSONException: " + e);
		}
		
		return dict;
	}
	
	public static String getPipeSeparatedString(JSONObject dictionary)
	{
		boolean firstEntry = true;
		String contentsString = "";
		
		if(dictionary == null)
		{
			contentsString = null;
		}
		else
		{
			// names() returns null for an object with no keys, so an empty object also gives null
			// rather than an empty string.
			JSONArray keys = dictionary.names();
			if(keys == null)
			{
				contentsString = null;
			}
			else
			{
				for(int i = 0; i < keys.length(); ++i)
				{
					String key   = JSONUtils.getString(keys, i);
					// Nested objects come back null from getString and are skipped, as are keys
					// whose value cannot be read.
					String value = JSONUtils.getString(dictionary, key);
					
					if(value != null)
					{
						if(firstEntry)
						{
							// For {"a":"1","b":"2"} the first pair gives "a|1" and the second
							// appends "|b|2", giving "a|1|b|2"; key order follows names().
							contentsString += String.format("%s|%s", key, value);
							firstEntry = false;
						}
						else
						{
							contentsString += String.format("|%s|%s", key, value);
						}
					}
				}
			}
		}
		
		return contentsString;
	}
	
	/**
	 * @param string    A pipe-separated string of key-value pairs. For example: "key1|value1|key2|value2"
	 * @return          The parsed object, or null if the string is null or not made of key-value pairs
	 */
	public static JSONObject getJSONObjectFromPipeSeparatedString(String string)
	{
		JSONObject object = null;
		
		if(string == null)
		{
			object = null;
		}
		else
		{
			// The pipe is escaped because split takes a regular expression; trailing empty pieces
			// are dropped by split.
			String[] keyValues = string.split("\\|");
			
			object = new JSONObject();
			
			int length = keyValues.length;
			// "a|1|b|2" splits into 4 pieces and is accepted; "a|1|b" gives 3 pieces and the
			// result is null.
			if((length % 2) == 0)
			{
				// Our JSONObject will consist of a key, then a value, then a key, then a value, etc...
				for(int i = 0; i < (length - 1); i += 2)
				{
					// Keys and values are trimmed, so "a | 1" yields key "a" and value "1".
					String key = keyValues[i].trim();
					String value = keyValues[i+1].trim();
					
					// All values are stored as strings, even ones that were numbers before
					// encoding.
					JSONUtils.put(object, key, value);
				}
			}
			else
			{
				// This is an invalid pipe-separated string - we weren't passed key-value pairs
				object = null;
			}
		}
		
		return object;
	}
	
	public static String getPunctuationSeparatedString(JSONObject dictionary)
	{
		boolean firstEntry = true;
		String contentsString = "";
		
		if(dictionary == null)
		{
			contentsString = null;
		}
		else
		{
			JSONArray keys = dictionary.names();
			if(keys == null)
			{
				contentsString = null;
			}
			else
			{
				for(int i = 0; i < keys.length(); ++i)
				{
					String key   = JSONUtils.getString(keys, i);
					String value = JSONUtils.getString(dictionary, key);
					
					if(value != null)
					{
						if(firstEntry)
						{
							// Same walk as getPipeSeparatedString with other separators:
							// {"a":"1","b":"2"} gives "a:1;b:2".
							contentsString += String.format("%s:%s", key, value);
							firstEntry = false;
						}
						else
						{
							contentsString += String.format(";%s:%s", key, value);
						}
					}
				}
				
				DebugLog.i(TAG, "contentsString: " + contentsString);
			}
		}
		
		return contentsString;
	}
	
	public static boolean jsonObjectsAreEqual(JSONObject js1, JSONObject js2)
	{
 		if (js1 != null && js2 != null)
 		{
 			try
 			{
 				// Only js1's keys are walked; a key absent from js2 makes js2.get throw, which is
 				// caught below and gives false.
 				Iterator<?> iter = js1.keys();            
 				while (iter.hasNext())
 				{
 					String key = (String)iter.next();
 					Object val1 = js1.get(key);
 					Object val2 = js2.get(key);

 					if (val1 instanceof JSONObject)
 					{
 						// Nested objects are compared recursively with the same rules, and a
 						// nested object in js1 against any other type in js2 is unequal.
 						if (!(val2 instanceof JSONObject) || !jsonObjectsAreEqual((JSONObject)val1, (JSONObject)val2))
 							return false;
 					}
                    else
                    {
                    	// Reads as (exactly one value null) or (val1 non-null and not equal to
                    	// val2); other values, including numbers, compare with equals.
                    	if (val1 == null ^ val2 == null || val1 != null && !val1.equals(val2))
                            return false;
 					}
 				}
 			}
 			catch (JSONException e)
 			{
 				DebugLog.i(TAG, "jsonException: " + e);
 				return false;
 			}
 		}
 		else
 		{
 			// Two nulls are equal; one null and one object are not.
 			if (js1 != js2)
 				return false;
 		}
 		
 		return true;
 	}
}

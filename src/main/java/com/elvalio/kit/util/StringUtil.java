package com.elvalio.kit.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import com.elvalio.kit.development.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	private final static String TAG = "StringUtil";

    /**
     * Checks to see if a string is empty. Handles null case.
     *
     * @param string
     * @return true if the string is empty, false otherwise, or null
     */
    @TargetApi(9)
    public static boolean isStringEmpty(String string) {
        // Null counts as empty; a string of only spaces does not.
        if (string == null) {
            return true;
        } else if (Build.VERSION.SDK_INT < 9) {
            return TextUtils.isEmpty(string);
        } else {
            return string.isEmpty();
        }
    }

	/**
	 * Converts a string to a float
	 * @param str
	 * @return
	 */
	public static float stringToFloat(String str) {
		float value = 0f;

		if (!isStringEmpty(str)) {
		    try {
		        // Both separators present means the comma groups thousands: "1,234.5" gives
		        // 1234.5. A comma alone is taken as the decimal point: "1,5" gives 1.5, while
		        // "1,234" gives 1.234.
		        if (str.contains(",") && str.contains(".")) {
		            // Probably a large number -> need to strip out the ',' as a formatter
		            value = Float.parseFloat(str.replace(",", ""));
		        } else if (str.contains(",")) {
		            // Weird localization where ',' is a decimal point -> convert to '.'
		            value = Float.parseFloat(str.replace(",", "."));
		        } else {
		            value = Float.parseFloat(str);
		        }
			} catch (NumberFormatException e) {
				DebugLog.e(TAG, "NumberFormatException: " + e);
				DebugLog.e(TAG, "Caught crash exception on string: " + str);
			}
		}

		// Empty or unparsable input gives 0, so 0 cannot tell a real zero from bad input.
		return value;
	}

	public static final String COPYRIGHT = "\u00A9";
	public static final String REGISTERED = "\u00AE";
	public static final String TRADEMARK = "\u2122";
	public static final String CHECKMARK = "\u2713";

	/**
	 * Takes a string and escapes the characters &<>'" as XML entities to
	 * prepare it for being serialized and transported on the network. Tabs and
	 * newlines are removed. Caution:
	 * If performing all the replacements at once, make sure the '&' replacement
	 * happens first or else it will screw up the rest of your replacements!
	 *
	 * @param theString
	 * @return encoded string
	 */
	public static String encodeStringForJSON(String theString) {
		if (theString != null) {
			// The ampersand has to be replaced first; otherwise the ampersands added by the later
			// entities would be escaped a second time.
			theString = theString.replace("&", "&amp;");
			theString = theString.replace("<", "&lt;");
			theString = theString.replace(">", "&gt;");
			theString = theString.replace("'", "&apos;");
			theString = theString.replace("\"", "&quot;");

			theString = theString.replace("\t", "");
			theString = theString.replace("\n", "");
		}

		return theString;
	}

	/**
	 * Takes a string and converts the XML entities &amp;amp; &amp;lt; &amp;gt;
	 * &amp;apos; &amp;quot; back to their characters. It is the opposite of
	 * <code>encodeStringForJSON</code>
	 *
	 * @see encodeStringForJSON
	 *
	 * @param theString
	 * @return decoded string
	 */
	public static String decodeStringForJSON(String theString) {
		if (theString != null) {
			// Decoding ampersands first turns "&amp;lt;" into "<" rather than "&lt;", so decoding
			// is not the exact inverse of encoding for such text.
			theString = theString.replace("&amp;", "&");
			theString = theString.replace("&lt;", "<");
			theString = theString.replace("&gt;", ">");
			theString = theString.replace("&apos;", "'");
			theString = theString.replace("&quot;", "\"");
		}

		return theString;

	}

	/**
	 * Utility method to validate an email address.
	 */
	public static boolean validateEmail(String email) {
		boolean ret = false;
		String pattern = null;

		if (email == null || email.length() == 0) {
			return ret;
		} else if (email.contains(" ")) // No whitespace allowed in email
		{
			return ret;
		}

		pattern = "^.+@.+(\\.[^\\.]+)+$";
		Pattern p = Pattern.compile(pattern);

		Matcher m = p.matcher(email);
		ret = m.matches();
		return ret;
	}

	/**
	 * Takes int of total secs and formats into HH:MM:SS
	 *
	 * @return Formatted string for timer
	 */
	public static String formatSeconds(int time) {
		String timestr = String.format("%01d:%02d:%02d", time / 3600,
				(time / 60) % 60, time % 60);
		return timestr;
	}

	/**
	 * Takes int of total secs and formats into HH:MM:SS
	 *
	 * @return Formatted string for timer
	 */
	public static String formatSeconds(int time, boolean showZeroHours) {
		// The hour field is shown when it is at least 1 or when showZeroHours is true; otherwise
		// the format is MM:SS.
		if ((time / 3600) >= 1 || showZeroHours) {
			return String.format("%01d:%02d:%02d", time / 3600, (time / 60)
					% 60, time % 60);
		} else {
			return String.format("%01d:%02d", (time / 60) % 60, time % 60);
		}
	}

	/**
	 * Takes int of total secs and formats into HH:MM:SS
	 *
	 * @return Formatted string for timer
	 */
	public static String formatSeconds(int time, boolean showZeroHours,
			boolean showZeroMinutes) {
		// Below 60 seconds, unless showZeroHours or showZeroMinutes is true, only the seconds are
		// kept under a fixed "0:" prefix.
		if ((time / 3600) >= 1 || showZeroHours) {
			return String.format("%01d:%02d:%02d", time / 3600,
					(time / 60) % 60, time % 60);
		} else if ((time / 60) >= 1 || showZeroMinutes) {
			return String.format("%01d:%02d", (time / 60) % 60, time % 60);
		} else {
			return String.format("0:%02d", time % 60);
		}
	}

	/**
	 * Formats param as hr:min:sec HH:MM:SS
	 *
	 * @param duration
	 * @return
	 */
	public static String getFormattedDuration(long duration) {
		// Get hours, minutes, and seconds

		long hours = duration / 3600;

		long tempDur = duration % 3600;

		long minutes = tempDur / 60;

		long seconds = tempDur % 60;

		// Format the duration string for hours, minutes, and seconds.

		String durString = String.format("%s:%s:%s",

		hours < 10 ? ("0" + hours) : "" + hours,
				minutes < 10 ? ("0" + minutes) : "" + minutes,
				seconds < 10 ? ("0" + seconds) : "" + seconds);

		return durString;
	}

	public static String getFormattedPace(float p) {
		int min = (int) p;
		float fracMin = p - (float) min;
		// The fractional minutes become seconds, truncated: 7.5 gives "7:30".
		int sec = (int) (fracMin * 60f);

		return String.format("%01d:%02d", min, sec);
	}

	/**
	 *
	 * @param originalDate
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTimeStamp(String originalDate)
	{
        SimpleDateFormat fmt = new SimpleDateFormat(DateUtil.DATE_TIME_FORMAT, Locale.US);
        String formattedDate = "";

        try
        {
            Date date = fmt.parse(originalDate);

            SimpleDateFormat dateFormat = new SimpleDateFormat( "E',' MMM dd',' yyyy hh:mm a", Locale.US );
            formattedDate = dateFormat.format( date );

            return formattedDate;
        }
        catch (Exception e)
        {
            DebugLog.e(TAG, "Exception thrown in formatTimestamp(): " + e);
            return originalDate;
        }
    }

    /**
     * Calculates the next available unit and then flows into a recursive this method
     * until then end is reached
     *
     */
    public static String formatLong(double calories, int i)
    {
        // Integer division by 100 and then by 10 keeps one decimal per thousand: 123456 becomes
        // 123.4 with units[i].
        long power = (long) calories / 100;
        double value = power / 10.0;
        boolean isRound = (value * 10) % 10 == 0;//true if the decimal part is equal to 0 (then it's trimmed anyway)

        // The recursion moves to the next unit once the value reaches 1000; more than four steps
        // runs past the end of units.
        if(value < 1000)
             return ((value > 99.9 ||
                             isRound ||
                             (!isRound && value > 9.99) ?
                                     (int) value * 10 / 10 : value
                             + "")
                             + "" + units[i]);
        else
             return formatLong(value, ++i);
    }

    public static String[] units = new String[]{"KB", "MB", "b", "t"};

    /**
     * Loads HTML Text into a string
     * @param context
     * @param resourceID
     * @return
     */
    public static String loadHtmlText(Context context, int resourceID) {
        InputStream is = context.getResources().openRawResource(resourceID);

        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String readLine = null;
        String htmlText = "";

        try {
            // While the BufferedReader readLine is not null
            while ((readLine = br.readLine()) != null) {
                DebugLog.d("LoadHtmlText", readLine);
                htmlText += readLine;
            }

            // Close the InputStream and BufferedReader
            is.close();
            br.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return Html.fromHtml(htmlText).toString();
    }

    /**
     * Upper cases the first character of a string
     *
     * @param string string to upper case
     * @return upper cased first character string
     */
    public static String upperCaseFirstCharacter(String string){

        // An empty string makes index 0 throw, and a null string throws on toCharArray.
        char[] stringArray = string.toCharArray();
        stringArray[0] = Character.toUpperCase(stringArray[0]);
        return new String(stringArray);

    }

}

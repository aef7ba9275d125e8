/*
 * Maps workout type ids, chart zone indexes and fixed UI roles to packed ARGB ints through
 * android.graphics.Color. Every method is a stateless lookup except adjustAlpha, which derives its
 * result from the color passed in.
 */
package com.elvalio.kit.util;

import android.graphics.Color;

public class ColorUtil {
	
	/**
	 * Scales the existing alpha and keeps the RGB channels. For example, 255 * 0.5 = 127.5 rounds
	 * to 128. A factor between 0 and 1 keeps the result within 0..255.
	 */
	public static int adjustAlpha(int color, float alpha) {
		int alpha2 = Math.round(Color.alpha(color) * alpha);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		return Color.argb(alpha2, red, green, blue);
	}
	
	// color defn's by workoutType
	public static int getColorForWorkoutType(int workoutType, boolean isMuted) {
		int theColor;
		switch (workoutType) {
		case 1:
			if (isMuted) {
				theColor = Color.rgb(0xe5, 0xa1, 0xa4);
			}
			else {
				theColor = Color.rgb(0xa8, 0x1d, 0x24);
			}
			break;
		case 2:
			if (isMuted) {
				theColor = Color.rgb(0xa1, 0xe5, 0xc5);
			}
			else {
				theColor = Color.rgb(0x00, 0xb8, 0x62);
			}
			break;
		case 256:
			if (isMuted) {
				theColor = Color.rgb(0xa1, 0xe5, 0xe1);
			}
			else {
				theColor = Color.rgb(0x00, 0xa8, 0x9d);
			}
			break;
		case 128:
			if (isMuted) {
				theColor = Color.rgb(0xa1, 0xb3, 0xe5);
			}
			else {
				theColor = Color.rgb(0x20, 0x4e, 0xcb);
			}
			break;
		case 1024:
			if (isMuted) {
				theColor = Color.rgb(0xe5, 0xbb, 0xa1);
			}
			else {
				theColor = Color.rgb(0xff, 0x6e, 0x14);
			}
			break;
		case 512:
			if (isMuted) {
				theColor = Color.rgb(0xe5, 0xcf, 0xa1);
			}
			else {
				theColor = Color.rgb(0xfc, 0xb5, 0x26);
			}
			break;
		default:
			theColor = Color.rgb(0x96, 0x96, 0x96);
			break;
		}
		return theColor;
	}

	/**
	 * Covers zone indexes -1 through 5; any other index keeps the white default.
	 */
	public static int getChartZoneFillColor(int nZoneIndex) {
		int theColor = Color.WHITE;
		switch (nZoneIndex) {
		case -1:
			theColor = Color.rgb(0x54, 0x77, 0xce);
			break;
		case 0:
			theColor = Color.rgb(0x4c, 0x98, 0xc8);
			break;
		case 1:
			theColor = Color.rgb(0x00, 0xa9, 0x9d);
			break;
		case 2:
			theColor = Color.rgb(0x00, 0xb0, 0x5f);
			break;
		case 3:
			theColor = Color.rgb(0xfe, 0xb5, 0x19);
			break;
		case 4:
			theColor = Color.rgb(0xff, 0x5f, 0x19);
			break;		
		case 5:
			theColor = Color.rgb(0xc8, 0x2d, 0x33);
			break;		
		}
		return theColor;
	}
	/**
	 * Gives the darker label shade for each fill color. Zones -1 and 0 share one label color, and
	 * any other index returns white.
	 */
	public static int getChartZoneLabelColor(int nZoneIndex) {
		int theColor = Color.WHITE;
		switch (nZoneIndex) {
		case -1:
			theColor = Color.rgb(0x20, 0x45, 0x5b);
			break;
		case 0:
			theColor = Color.rgb(0x20, 0x45, 0x5b);
			break;
		case 1:
			theColor = Color.rgb(0x01, 0x58, 0x52);
			break;
		case 2:
			theColor = Color.rgb(0x00, 0x60, 0x34);
			break;
		case 3:
			theColor = Color.rgb(0x6a, 0x48, 0x03);
			break;
		case 4:
			theColor = Color.rgb(0x7c, 0x26, 0x03);
			break;		
		case 5:
			theColor = Color.rgb(0x6d, 0x00, 0x04);
			break;		
		}
		return theColor;
	}

	// 0xCC9933
	public static int getDigifitOrange() {
		return Color.rgb(0xcc, 0x99, 0x33);
	}
	// 0x336699
	public static int getDigifitBlue() {
		return Color.rgb(0x33, 0x66, 0x99);
	}
	// 0x3366CC
	public static int getDigifitDarkBlue() {
		return Color.rgb(0x33, 0x66, 0xCC);
	}
	// 0x191919
	public static int getDigifitDarkGray() {
		return Color.rgb(0x19, 0x19, 0x19);
	}
	// 0xCCCCCC
	public static int getDigifitLightGray() {
		return Color.rgb(0xCC, 0xCC, 0xCC);
	}

	/**
	 * Same value as the zone 5 fill color.
	 */
	public static int getWidgetColorRed() {
		return Color.rgb(0xC8, 0x2d, 0x33);
	}
	public static int getWidgetColorBlue() {
		return Color.rgb(0x05, 0x53, 0xCC);
	}
	public static int getWidgetColorOrange() {
		return Color.rgb(0xff, 0x91, 0x0c);
	}
	public static int getWidgetColorGreen() {
		return Color.rgb(0x2f, 0xb1, 0x30);
	}

	// Map colors
	public static int getMapStartLapMarkerColor() {
		return Color.rgb(0x33, 0x66, 0x41);
	}
	public static int getMapMileMarkerColor() {
		// Same value as getDigifitBlue.
		return Color.rgb(0x33, 0x66, 0x99);
	}
	public static int getMapRouteColor() {
		return Color.rgb(0xC8, 0x91, 0x0c);
	}
}

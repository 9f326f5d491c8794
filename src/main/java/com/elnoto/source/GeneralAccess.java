/*
 * Holds process-wide mutable state as public static fields that any class in the app can read or
 * overwrite, plus a network connectivity check. Some fields start with defaults, such as an empty
 * address and OTP, a timer of 60, language "ar" and file_count "0". The rest stay null or zero
 * until some code assigns them. Because the values live for the whole process and are shared, a
 * reader sees whatever was written last.
 */
package com.elnoto.source;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.apache.cordova.CallbackContext;

public class GeneralAccess {

	public static String address = "";

	public static String address_val = "";
	public static String phone;
	public static String index;
	public static Uri Uri;
	public static String CurrentTime;
	public static String type_val;
	public static String type_val1;

	public static String[] image;
	public static String vioid;
	public static int img_2;
	public static int img_3;
	public static int img_4;
	public static String TaskID_1;
	public static String x;
	public static String y;
	public static int timer = 60;
	public static String type;

	public static String ViolationID;
	public static String ids;

	public static String OTP = "";
	public static String name = "";
	public static String mobile = "";

	public static String comments;
	public static CallbackContext watercontext;

	public static Context contectact;

	public static int pgbar = 0;
	public static String language = "ar";

	public static Resources resources;

	public static String file_count = "0";
	public static String firsttime = "no";
	public static Activity activityreal;
	public static String txtname;
	public static boolean isOpened = false;
	public static int imagecount = 0;
	public static int OTPGEN = 3;
	public static String imagepathwater = "";
	public static int sortstatus = 0;
	public static void setLocale(String lang, Resources res) {
	}

	/**
	 * Returns true only when an active network exists and reports itself both connected and
	 * available. A null NetworkInfo, meaning no active network, yields false. Any exception, for
	 * example from a null context, is caught and also yields false rather than propagating.
	 */
	public static boolean isNetworkOn(boolean displayMessage, Context _context) {
		try {
			ConnectivityManager _ConnectivityManager;
			_ConnectivityManager = (ConnectivityManager) _context
					.getSystemService(_context.CONNECTIVITY_SERVICE);

			NetworkInfo _NetworkInfo = _ConnectivityManager
					.getActiveNetworkInfo();

			boolean _isConnected = ((_NetworkInfo != null)
					&& (_NetworkInfo.isConnected()) && (_NetworkInfo
						.isAvailable()));

			return _isConnected;

		} catch (Exception e) {
			return false;
		}

	}
}

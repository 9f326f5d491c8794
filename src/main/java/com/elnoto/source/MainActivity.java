/*
 * Hosts a Cordova web app and links it to native Android features. onCreate sets the action-bar
 * font, starts location updates and a keyboard listener, then registers Pluginclass and the
 * activity as JavaScript interfaces and loads an Arabic or English page. The page is chosen from a
 * first-launch preference, a row count in the local "Waterfriend" database, and either
 * GeneralAccess.language or the device locale. Native results return to the page through
 * "javascript:" URLs: keyboard changes, photos as Base64 JPEG strings, and list refreshes.
 * Location fixes are reverse-geocoded into the static GeneralAccess.address.
 */
package com.elnoto.source;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity implements LocationListener {
	/**
	 * Both fields are set in onCreate; the provider comes from getBestProvider with empty Criteria
	 * and enabledOnly false, so it may name a disabled provider.
	 */
	private LocationManager locationManager;
	private String provider;

	/**
	 * Drops the local tables, then loads the Arabic page when GeneralAccess.language is null,
	 * blank or "ar", and the English page otherwise.
	 */
	public void loadurl(String string) {
		deleteUserData();
		if (GeneralAccess.language == null || GeneralAccess.language.trim().equalsIgnoreCase(""))
		{
			super.loadUrl("file:///android_asset/water_friend/value_arabic.html");
		}else{
			// The comparison is case-sensitive, so a value of "AR" loads the English page.
			if(GeneralAccess.language.equals("ar")){
				super.loadUrl("file:///android_asset/water_friend/value_arabic.html");
			}else{

				super.loadUrl("file:///android_asset/water_friend/value_english.html");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init builds the Cordova web view, appView, which later steps need in order to register
		// the JavaScript interfaces.
		super.init();
		String fontPath = "fonts/DroidKufi-Regular.ttf";
		// getIdentifier returns 0 when the platform has no such view, so findViewById yields null,
		// which is why the typeface is set only after a null check.
		int id = Resources.getSystem().getIdentifier("action_bar_title", "id",
				"android");
		TextView actionBarTitle = (TextView) getWindow().findViewById(id);
		Typeface tf = Typeface
				.createFromAsset(MainActivity.this.getAssets(), fontPath);

		if (actionBarTitle != null) {
			actionBarTitle.setTypeface(tf);
		}

		// Each fix from the best provider is reverse-geocoded by onLocationChanged.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		provider = locationManager.getBestProvider(new Criteria(), false);
		// Asks for updates at most every 400 ms and after 1 m of movement, delivered to
		// onLocationChanged.
		locationManager.requestLocationUpdates(provider, 400, 1, this);

		// "my_first_time" defaults to true, so a fresh install takes the first branch; it is set
		// to false there whether or not a network was found.
		SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
		// FIND THE ROOT VIEW
		final View activityRootView = getWindow().getDecorView()
				.findViewById(android.R.id.content);
		// WHEN THE KEYBOARD IS SHOWN/HIDDEN THE LAYOUT CHANGES SO WE LISTEN TO
		// THAT
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// GET THE DIFFERENCE IN HEIGHT FOR WHAT WE KNOW IS THE
						// HEIGHT OF THE KEYBOARD
						int heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();
						// ARBITRARILY DECIDE THAT IF THE DIFFERENCE IS MORE
						// THAN
						// 100 PIXELS, IT'S PROBABLY THE KEYBOARD
						if (heightDiff > 100) {

							// isOpened lets each callback fire only on a change: two layouts with
							// a height difference of 600 produce one keyboardshown call, and
							// keyboardhidden fires once when the difference drops to 100 or below.
							if (!GeneralAccess.isOpened) {

								loadUrl("javascript: keyboardshown()");
							}
							GeneralAccess.isOpened = true;
						} else {
							if (GeneralAccess.isOpened) {

								loadUrl("javascript: keyboardhidden()");
								GeneralAccess.isOpened = false;
							}
						}
					}
				});

		if (settings.getBoolean("my_first_time", true)) {
			// the app is being launched for the first time
			ConnectivityManager cm = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// A device without mobile data (or without wifi) has no NetworkInfo for that type.
			NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// The dialog appears only when neither mobile nor wifi is CONNECTED; other network
			// types are not checked.
			if ((mobileInfo == null || mobileInfo.getState() != NetworkInfo.State.CONNECTED)
					&& (wifiInfo == null || wifiInfo.getState() != NetworkInfo.State.CONNECTED)) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				String message, type1;
				// The dialog text follows the device locale, not GeneralAccess.language.
				String lang = Locale.getDefault().getLanguage();
				if (lang.equals("ar")) {
					message = "يرجئ التأكد من الاتصال بالشبكة";
					type1 = "ابعاد";
				} else {
					message = "Please check your internet connection";
					type1 = "ok";
				}
				builder1.setMessage(message);
				builder1.setCancelable(true);
				builder1.setPositiveButton(type1,
						new DialogInterface.OnClickListener() {
							// Pressing the button kills the process, but because the dialog is
							// cancelable, dismissing it with back leaves the app running.
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								android.os.Process
										.killProcess(android.os.Process.myPid());
								System.exit(1);
							}
						});
				builder1.show();
			}
			// commit writes the flag synchronously before the page loads.
			settings.edit().putBoolean("my_first_time", false).commit();
			Pluginclass mc = new Pluginclass(MainActivity.this,
					MainActivity.this);
			WebView wV = (WebView) appView.getEngine().getView();
			// The page sees these objects as window.MyCls and window.activity once the next page
			// loads, so registration must come before loadUrl. Only methods marked
			// @JavascriptInterface, such as openbrowser, can be called from script.
			wV.addJavascriptInterface(mc, "MyCls");
			wV.addJavascriptInterface(MainActivity.this, "activity");

			if (GeneralAccess.language == null || GeneralAccess.language.trim().equalsIgnoreCase(""))
			{
				super.loadUrl("file:///android_asset/water_friend/value_arabic.html");
			}else{
				if(GeneralAccess.language.equals("ar")){
					super.loadUrl("file:///android_asset/water_friend/value_arabic.html");
				}else{

					super.loadUrl("file:///android_asset/water_friend/value_english.html");
				}
			}

		} else {

			// The table is created if missing, so the count query also works after deleteUserData
			// has dropped it.
			SQLiteDatabase sampleDB = openOrCreateDatabase("Waterfriend",
					MODE_PRIVATE, null);
			sampleDB.execSQL("CREATE TABLE IF NOT EXISTS WATERFRIENDINFOOTP (ID integer primary key autoincrement,NAME VARCHAR,MOBILENUMBER VARCHAR,OTP VARCHAR,EMAIL VARCHAR);");

			String qry2 = "select count(*) from WATERFRIENDINFOOTP";

			Cursor mCount = sampleDB.rawQuery(qry2, null);
			mCount.moveToFirst();

			// With no stored row, the same language rule as loadurl applies.
			if (mCount.getInt(0) <= 0) {
				Pluginclass mc = new Pluginclass(MainActivity.this,
						MainActivity.this);
				WebView wV = (WebView) appView.getEngine().getView();
				wV.addJavascriptInterface(mc, "MyCls");
				wV.addJavascriptInterface(MainActivity.this, "activity");
				if (GeneralAccess.language == null || GeneralAccess.language.trim().equalsIgnoreCase(""))
				{
					super.loadUrl("file:///android_asset/water_friend/value_arabic.html");
				}else{
					if(GeneralAccess.language.equals("ar")){
						super.loadUrl("file:///android_asset/water_friend/value_arabic.html");
					}else{

						super.loadUrl("file:///android_asset/water_friend/value_english.html");
					}
				}

			} else {

				// a registered user exists: pick the page by device language
				Pluginclass mc = new Pluginclass(MainActivity.this,
						MainActivity.this);
				WebView wV = (WebView) appView.getEngine().getView();
				wV.addJavascriptInterface(mc, "MyCls");
				wV.addJavascriptInterface(MainActivity.this, "activity");

				// With a stored row, only the device language "en" gives English; any other locale
				// gives Arabic, and GeneralAccess.language is ignored.
				String language = Locale.getDefault().getLanguage();
				if (language.equals("en")) {
					super.loadUrl("file:///android_asset/water_friend/value_english.html");
				} else {
						super.loadUrl("file:///android_asset/water_friend/value_arabic.html");

				}

			}
			mCount.close();
			sampleDB.close();

		}

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {

		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// Code 103 is the gallery pick from openbrowser. Code 150 reads a camera image from
		// GeneralAccess.imagepathwater. Code 180 only asks the page to call getlist.
		switch (requestCode) {
		case 103:
			if (resultCode == RESULT_OK) {
				Uri selectedImage = imageReturnedIntent.getData();
				Bitmap bitmap;
				// If decoding fails, imgString stays "" and getphotourl('') is still called, so
				// the page always gets a reply.
				String imgString = "";
				try {
					bitmap = MediaStore.Images.Media.getBitmap(
							getContentResolver(), selectedImage);
					byte[] byteArray = getBytesFromBitmap(bitmap);
					imgString = Base64.encodeToString(byteArray,
							Base64.NO_WRAP);

				} catch (Exception e) {
					System.out.println(e);
				}
				 // NO_WRAP Base64 contains no newlines or quotes, so it fits safely inside a
				 // single-quoted JavaScript string.
				 loadUrl("javascript: getphotourl('" + imgString + "')");
			}

			break;

		case 180:

			if (resultCode == RESULT_OK) {
				loadUrl("javascript: getlist()");

			}

			break;

		case 150:
			if (resultCode == RESULT_OK) {
				// The image is read from the stored path rather than from the intent, so
				// GeneralAccess.imagepathwater must already hold the capture file's path.
				Uri selectedImage = Uri.fromFile(new File(
						GeneralAccess.imagepathwater));

				Bitmap bitmap;
				String imgString = "";
				try {
					bitmap = MediaStore.Images.Media.getBitmap(
							getContentResolver(), selectedImage);
					byte[] byteArray = getBytesFromBitmap(bitmap);
					imgString = Base64.encodeToString(byteArray,
							Base64.NO_WRAP);

				} catch (Exception e) {
					System.out.println(e);
				}

				loadUrl("javascript: onPhotoDataSuccess('" + imgString + "')");

			}

			break;

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reverse-geocodes each fix into GeneralAccess.address. On an IOException, a
	 * NullPointerException or no address found, the previous address is kept.
	 */
	public void onLocationChanged(Location location) {

		double lat = location.getLatitude();
		double lng = location.getLongitude();

		Geocoder g = new Geocoder(this, Locale.getDefault());
		String endText = "";

		StringBuilder sb;
		List<Address> address;
		sb = new StringBuilder();
		try {
			address = g.getFromLocation(lat, lng, 1);

			// getMaxAddressLineIndex returns the last valid index
			int maxLine = address.get(0).getMaxAddressLineIndex();
			for (int a = 0; a <= maxLine; a++) {
				endText = address.get(0).getAddressLine(a);
				sb.append(endText).append(" ");
			}

			// The address is assigned only after the whole loop, so a failure partway through
			// never stores partial text.
			GeneralAccess.address = sb.toString();
		} catch (IOException | NullPointerException | IndexOutOfBoundsException e) {
		}

	}

	/**
	 * These callbacks are empty but are required by LocationListener.
	 */
	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Script calls this as activity.openbrowser(); the chosen image comes back in onActivityResult
	 * under code 103.
	 */
	@JavascriptInterface
	public void openbrowser() {

		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");

		startActivityForResult(photoPickerIntent, 103);

	}

	/**
	 * Compresses to JPEG at quality 70 and holds the whole result in memory; both photo paths use
	 * it before Base64 encoding.
	 */
	public byte[] getBytesFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
		return stream.toByteArray();
	}

	/**
	 * After this, the next non-first launch recreates WATERFRIENDINFOOTP empty, so its count is 0
	 * and the language-setting branch chooses the page.
	 */
	void deleteUserData() {
		SQLiteDatabase sampleDB = openOrCreateDatabase("Waterfriend",
				MODE_PRIVATE, null);
		sampleDB.execSQL("DROP TABLE IF EXISTS WATERFRIENDINFOOTP ;");
		sampleDB.execSQL("DROP TABLE IF EXISTS  WATERFRIENDVALVAL ;");
		sampleDB.close();

	}
}

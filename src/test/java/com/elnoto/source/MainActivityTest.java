/*
 * Robolectric tests of MainActivity as the page and the platform see it: the asset URL its WebView
 * loads, the script objects it adds, the alert for a launch with no network, and the javascript:
 * URLs it loads back after a picked or camera picture, a result with code 180, keyboard changes
 * and a location fix. Each test builds a fresh activity with launch() and reads the WebView
 * through LaunchApp.mainWebView. Pictures are real 8×8 JPEG files made by picture(), so their
 * base64 text starts with "/9j/", the encoding of a JPEG's first bytes. MediaScanner answers for
 * the media provider, and TwoLineGeocoder answers for the geocoder.
 */
package com.elnoto.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * setup() takes the activity through create, start and resume, so the WebView has its page and
	 * script objects when this returns.
	 */
	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static ShadowWebView page(MainActivity activity) {
		return shadowOf(LaunchApp.mainWebView(activity));
	}

	/** A real JPEG file, as a camera or the gallery leaves it. */
	static File picture(File file) throws Exception {
		// A camera output path may lie in a folder that does not exist yet, so the parent folders
		// are made first.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// An 8×8 bitmap is enough for a valid JPEG; quality 90 only affects the file size.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	@Test
	public void launchLoadsTheArabicPageWithItsScriptObjects() {
		MainActivity activity = launch();
		ShadowWebView page = page(activity);
		assertEquals("file:///android_asset/water_friend/value_arabic.html", page.getLastLoadedUrl());
		assertTrue(page.getJavascriptInterface("MyCls") instanceof Pluginclass);
		// Robolectric reports a connected network by default, so a plain launch raises no alert.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aFirstLaunchWithNoNetworkSaysSo() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A wifi-only device, away from its wifi.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// Mobile gives no network info and wifi is disconnected, so no network type is connected
		// at launch.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		launch();
		assertEquals("Please check your internet connection",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aPickedPictureReachesThePage() throws Exception {
		MainActivity activity = launch();
		((MainActivity) page(activity).getJavascriptInterface("activity")).openbrowser();
		IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(103, picker.requestCode);
		File chosen = picture(new File(activity.getCacheDir(), "chosen.jpg"));
		// receiveResult delivers the picked file's Uri to onActivityResult, and the page then gets
		// the file's base64 text through getphotourl.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		assertTrue(page(activity).getLastLoadedUrl().matches("javascript: getphotourl\\('/9j/.+'\\)"));
		// A result with request code 180 needs no data, and the page is told to run getlist().
		activity.onActivityResult(180, Activity.RESULT_OK, null);
		assertEquals("javascript: getlist()", page(activity).getLastLoadedUrl());
	}

	@Test
	public void theKeyboardIsToldToThePageOncePerChange() {
		// The flag is static and can be left set by an earlier test; resetting it means the first
		// shrink below counts as the keyboard opening.
		GeneralAccess.isOpened = false;
		MainActivity activity = launch();
		View content = activity.findViewById(android.R.id.content);
		int height = content.getRootView().getHeight();
		// Making the content 300 px shorter than the root view is what reads as the keyboard
		// taking space.
		content.layout(0, 0, content.getWidth(), height - 300);
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals("javascript: keyboardshown()", page(activity).getLastLoadedUrl());
		// about:blank marks the page: a second notification would replace it, so the same layout
		// dispatched again must leave it unchanged.
		LaunchApp.mainWebView(activity).loadUrl("about:blank");
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals("about:blank", page(activity).getLastLoadedUrl());
		// Returning to full height reads as the keyboard closing.
		content.layout(0, 0, content.getWidth(), height);
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals("javascript: keyboardhidden()", page(activity).getLastLoadedUrl());
	}

	@Test
	public void bothScreensHaveTheSettingsMenu() {
		for (Activity screen : new Activity[] { launch(), Robolectric.buildActivity(Infootp.class).setup().get() }) {
			// PopupMenu supplies a real Menu for the screen to inflate into, without an action
			// bar.
			Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
			assertTrue(screen.onCreateOptionsMenu(menu));
			MenuItem settings = menu.findItem(R.id.action_settings);
			// The loop runs for both screens, and each one must return true for the settings item.
			assertTrue(screen.onOptionsItemSelected(settings));
		}
	}

	/** The device's media scanner, which Android asks about a camera's file output: it answers with the file. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aCameraPictureReachesThePage() throws Exception {
		// MediaScanner is registered under the MediaStore authority before launch, so calls made
		// to that authority reach it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		MainActivity activity = launch();
		((Pluginclass) page(activity).getJavascriptInterface("MyCls")).opencamera();
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(150, camera.requestCode);
		// The camera intent names the file the picture must go to, and the test writes a JPEG
		// there as a camera would.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		String folder = new File(Environment.getExternalStorageDirectory(), "Mobility/Waterreports").getPath();
		assertTrue(output.getPath().startsWith(folder));
		picture(new File(output.getPath()));
		// The result carries no data, so the picture can reach the page only through the
		// EXTRA_OUTPUT file.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(page(activity).getLastLoadedUrl().matches("javascript: onPhotoDataSuccess\\('/9j/.+'\\)"));
	}

	/** A geocoder that finds a two-line address for every place but the open sea at 0,0. */
	@Implements(Geocoder.class)
	public static class TwoLineGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Only exactly 0,0 gets an empty list; every other point gets the two lines.
			if (latitude == 0 && longitude == 0) {
				return new ArrayList<>();
			}
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, "line1");
			address.setAddressLine(1, "line2");
			return Arrays.asList(address);
		}
	}

	@Test
	@Config(shadows = TwoLineGeocoder.class)
	public void aLocationFixIsReverseGeocoded() {
		MainActivity activity = launch();
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// With enabledOnly false, getBestProvider names a provider even when none is enabled.
		Location fix = new Location(locations.getBestProvider(new Criteria(), false));
		fix.setLatitude(24.7);
		fix.setLongitude(46.7);
		shadowOf(locations).simulateLocation(fix);
		// idle runs the listener work posted to the main looper before the address is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Each address line is followed by a space, which gives the trailing space.
		assertEquals("line1 line2 ", GeneralAccess.address);
		// A new Location has latitude and longitude 0, the one point with no address, and its time
		// is set one second after the first fix.
		Location sea = new Location(fix.getProvider());
		sea.setElapsedRealtimeNanos(fix.getElapsedRealtimeNanos() + 1_000_000_000L);
		shadowOf(locations).simulateLocation(sea);
		shadowOf(Looper.getMainLooper()).idle();
		// An empty geocoder answer leaves the last address in place.
		assertEquals("line1 line2 ", GeneralAccess.address);
	}
}

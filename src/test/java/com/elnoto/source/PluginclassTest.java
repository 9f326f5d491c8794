/*
 * Tests the calls the page makes on the MyCls object, taken from the WebView of a MainActivity
 * built over a fresh ReportServiceStub. register() signs in through WebService and writes the same
 * preferences and WATERFRIENDINFOOTP row that InfootpTest shows Infootp writing, so a test can
 * start signed in without using that screen. Reports go through submit(). Sending happens after
 * the call returns, and the results arrive on the main looper, so tests wait with
 * StandIn.waitUntil for an alert, a toast or the service's report list. Confirmation dialogs are
 * answered with yes(), and stop() shuts the service down after each test.
 */
package com.elnoto.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import soapstub.ReportServiceStub;

/** The page's calls on MyCls, made on the object that MainActivity hands the WebView. */
@RunWith(RobolectricTestRunner.class)
public class PluginclassTest {
	private static final String MOBILE = "0512345678";
	private ReportServiceStub service;
	private MainActivity activity;
	private WebView page;
	private Pluginclass myCls;

	@Before
	public void launch() throws Exception {
		// These GeneralAccess fields are static: language selects the Arabic messages, and index
		// and image, which a report held for registration fills, are cleared so an earlier test's
		// pictures do not carry over.
		GeneralAccess.language = "ar";
		GeneralAccess.firsttime = "no";
		GeneralAccess.index = null;
		GeneralAccess.image = null;
		service = StandIn.startService();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		page = LaunchApp.mainWebView(activity);
		myCls = (Pluginclass) shadowOf(page).getJavascriptInterface("MyCls");
	}

	@After
	public void stop() {
		service.stop();
	}

	/** Signs in with the stand-in and saves what Infootp saves. */
	private void register() {
		// The code comes from sentCodes, so sign-in succeeds, and the token returned is the
		// message reference.
		String reference = WebService.requestOtp(MOBILE);
		String token = WebService.AuthUser(MOBILE, service.sentCodes.get(MOBILE), reference, "device");
		// commit writes synchronously, so the next MyCls call already sees a signed-in user.
		prefs().edit().putString("Token", token).putString("Mobile", MOBILE).putString("Name", "Ali")
				.putString("Email", "ali@mail.com").commit();
		SQLiteDatabase db = activity.openOrCreateDatabase("Waterfriend", Context.MODE_PRIVATE, null);
		// IF NOT EXISTS lets this run whether or not the app has already made the table.
		db.execSQL("CREATE TABLE IF NOT EXISTS WATERFRIENDINFOOTP (ID integer primary key autoincrement,NAME VARCHAR,MOBILENUMBER VARCHAR,OTP VARCHAR,EMAIL VARCHAR)");
		db.execSQL("INSERT INTO WATERFRIENDINFOOTP (NAME,MOBILENUMBER,OTP,EMAIL) VALUES (?,?,?,?)",
				new Object[] { "Ali", MOBILE, token, "ali@mail.com" });
	}

	private SharedPreferences prefs() {
		return activity.getSharedPreferences("sa.com.nwc.waterReports", Context.MODE_PRIVATE);
	}

	private static String picture(String name) throws Exception {
		return MainActivityTest.picture(new File(Environment.getExternalStorageDirectory(), "Mobility/Waterreports/" + name)).getPath();
	}

	private String submit(String source, String... pictures) throws Exception {
		// Each path in pictures is sent as one image field, image1 first; coordinatesSource is the
		// source argument.
		return myCls.submitComplaint("LEAK", pictures, "تسرب مياه", "pipe broke", "77", "", "(24.7,46.6)", source, "RCBU");
	}

	/** Says yes to the latest alert, as the person would. */
	private static void yes() {
		// The click posts its work to the main looper; idle runs it before the test reads the
		// outcome.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String alertMessage() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown.
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	@Test
	public void aReportIsSentSavedAndAcknowledged() throws Exception {
		register();
		// submitComplaint returns "success" at once; the send and the acknowledgement alert come
		// later, hence the wait.
		assertEquals("success", submit("C", picture("a.jpg"), picture("b.jpg")));
		StandIn.waitUntil(() -> "تم استقبال بلاغك بنجاح ونشكر لك تعاونك".equals(alertMessage()));
		Map<String, String> report = service.reports.get(0);
		assertEquals("LEAK", report.get("complaintType"));
		assertEquals("pipe broke", report.get("comments"));
		assertEquals(MOBILE, report.get("mobileNumber"));
		assertEquals(prefs().getString("Token", null), report.get("token"));
		assertTrue(report.get("image1").startsWith("/9j/"));
		assertTrue(report.get("image2").startsWith("/9j/"));
		// With two pictures, the third image field goes out as nil, which the service records as
		// null.
		assertNull(report.get("image3"));

		// Saved reports are separated by '?' and their fields by commas: id, type, comments,
		// mobile, 77, and at index 6 the time as yyyy/MM/dd HH:mm:ss.
		String[] row = myCls.getlist().split("\\?")[0].split(",");
		assertEquals("LEAK,pipe broke," + MOBILE + ",77", String.join(",", row[1], row[2], row[3], row[4]));
		assertTrue(row[6].matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Asked by id, getlist gives that report as id, type, name, mobile, 77, comments and time.
		assertEquals(row[0] + ",LEAK,Ali," + MOBILE + ",77,pipe broke," + row[6], myCls.getlist(row[0]));

		// Saying yes to the acknowledgement starts MainActivity again, and needClear then answers
		// "T".
		yes();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("T", myCls.needClear());
	}

	@Test
	public void aReportThatFailsToSendIsToldAndNotSaved() throws Exception {
		register();
		service.stop();
		submit("C");
		StandIn.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("يوجد خطأ, الرجاء المحاولة لاحقا", ShadowToast.getTextOfLatestToast());
		// The latest dialog is the progress dialog, dismissed, with no acknowledgement after it.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// A report that failed to send is not saved, so the list is empty.
		assertEquals("", myCls.getlist());
	}

	@Test
	public void aDeviceLocationIsConfirmedBeforeSending() throws Exception {
		register();
		// Source "A" asks for the location to be confirmed first, and nothing is sent before yes.
		submit("A");
		assertEquals("هل أنت متأكد من موقع البلاغ", alertMessage());
		// received already holds the RequestOtp and authUser calls from register, so only
		// submitComplaint calls are excluded.
		assertTrue(service.received.stream().noneMatch(call -> "submitComplaint".equals(call.get("method"))));
		yes();
		StandIn.waitUntil(() -> service.reports.size() == 1);
		// After confirmation, the report goes out with coordinatesSource "C".
		assertEquals("C", service.reports.get(0).get("coordinatesSource"));
	}

	@Test
	public void withNobodyRegisteredTheReportWaitsForRegistration() throws Exception {
		String path = picture("a.jpg");
		// With no user saved, submit returns "" and opens Infootp, and the form is held for later:
		// storedparams, getindex and getimage read it back.
		assertEquals("", submit("C", path));
		assertEquals(Infootp.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("77,pipe broke", myCls.storedparams());
		assertEquals("1", myCls.getindex());
		assertEquals(path, myCls.getimage("0"));
		// The sleep gives any background call time to reach the service before checking that none
		// came.
		Thread.sleep(200);
		assertTrue(service.received.isEmpty());
	}

	@Test
	public void registrationOpensOnlyWhileNobodyIsRegistered() {
		myCls.otpregistration();
		assertEquals(Infootp.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		register();
		myCls.otpregistration();
		// Once a token is saved, otpregistration starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theProfileIsShownAndUpdated() {
		// The profile is empty before anyone registers; after that it is name, email and mobile
		// joined by commas.
		assertEquals("", myCls.getlistprofile());
		register();
		assertEquals("Ali,ali@mail.com," + MOBILE, myCls.getlistprofile());
		myCls.update("Sara", "sara@mail.com");
		// update changes the name and email and keeps the mobile.
		assertEquals("Sara,sara@mail.com," + MOBILE, myCls.getlistprofile());
	}

	@Test
	public void logoutClearsTheUserAndReloadsThePage() throws Exception {
		register();
		submit("C");
		StandIn.waitUntil(() -> "تم استقبال بلاغك بنجاح ونشكر لك تعاونك".equals(alertMessage()));
		// The page is blanked so that a reload of the Arabic page after logout can be seen.
		page.loadUrl("about:blank");
		// Argument 1 asks for the logout confirmation.
		myCls.showConfirmAlert(1);
		assertEquals("هل أنت متأكد من رغبتك بتسجيل الخروج", alertMessage());
		yes();
		// Logout empties every saved preference and the saved reports; with no token left,
		// otpregistration opens Infootp again.
		assertTrue(prefs().getAll().isEmpty());
		assertEquals("", myCls.getlist());
		myCls.otpregistration();
		assertEquals(Infootp.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("file:///android_asset/water_friend/value_arabic.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void linksOpenTheBrowserAndTheServiceCentreIsCalled() {
		// startbrowser opens the given URL with ACTION_VIEW, and calltomobile places an
		// ACTION_CALL to a fixed number.
		myCls.startbrowser("https://ebranch.example/");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://ebranch.example/", browser.getDataString());
		myCls.calltomobile();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100", call.getDataString());
	}
}

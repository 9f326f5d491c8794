/*
 * Robolectric tests of the Infootp sign-up screen, run against a ReportServiceStub on a free local
 * port that StandIn points WebService at. Each test fills the mobile, name and email fields and
 * clicks btn_save. The same button first requests a code and later checks the three typed digits.
 * Service answers come back on the main looper, so the tests wait with StandIn.waitUntil, which
 * idles that looper until a field shows or a toast appears. The tests then check the toasts, which
 * fields are visible or enabled, the countdown label, the calls the service received, and what the
 * screen saved in SharedPreferences and the Waterfriend database.
 */
package com.elnoto.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import soapstub.ReportServiceStub;

@RunWith(RobolectricTestRunner.class)
public class InfootpTest {
	/**
	 * Ten digits beginning with 05, the only shape the form accepts: theFormRulesStopTheRequest
	 * shows a ten-digit number starting 15 being refused.
	 */
	private static final String MOBILE = "0512345678";
	private ReportServiceStub service;
	private Infootp screen;

	@Before
	public void open() throws Exception {
		// GeneralAccess.language is static and would keep whatever an earlier test set, so it is
		// fixed before the activity is built; the Arabic toast texts below depend on it.
		GeneralAccess.language = "ar";
		// startService also sets the address WebService calls, so close() must stop it; a test
		// that starts a second service moves the app to the new port.
		service = StandIn.startService();
		screen = Robolectric.buildActivity(Infootp.class).setup().get();
	}

	@After
	public void close() {
		service.stop();
	}

	private EditText field(int id) {
		return (EditText) screen.findViewById(id);
	}

	private String countdown() {
		// lbl_title5 holds the number of countdown ticks left for the current code.
		return ((TextView) screen.findViewById(R.id.lbl_title5)).getText().toString();
	}

	private void fill(String mobile, String name, String email) {
		field(R.id.txt_hcn).setText(mobile);
		field(R.id.txt_meter_id).setText(name);
		field(R.id.mail).setText(email);
	}

	/**
	 * The code fields turn visible only after the service has answered RequestOtp, so the wait is
	 * what makes the code available in sentCodes.
	 */
	private void requestCode() throws Exception {
		fill(MOBILE, "Ali Ahmed", "ali@mail.com");
		screen.findViewById(R.id.btn_save).performClick();
		StandIn.waitUntil(() -> field(R.id.txt_postal_no).getVisibility() == View.VISIBLE);
	}

	private void verify(String code) throws Exception {
		// The service formats codes as "%03d", so every code has three digits and each field takes
		// one.
		field(R.id.txt_postal_no).setText(code.substring(0, 1));
		field(R.id.EditText01).setText(code.substring(1, 2));
		field(R.id.EditText02).setText(code.substring(2, 3));
		// Without the reset, the wait below could return at once on a toast left from an earlier
		// step.
		ShadowToast.reset();
		screen.findViewById(R.id.btn_save).performClick();
		StandIn.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void emptyMobileIsRefused() {
		// There is no wait here: an empty mobile is refused on the click itself, before any call
		// to the service.
		screen.findViewById(R.id.btn_save).performClick();
		assertEquals("رقم الجوال يجب ان يكون مكون من ١٠ ارقام", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aGoodFormRequestsACodeAndStartsTheCountdown() throws Exception {
		requestCode();
		Map<String, String> call = service.received.get(0);
		assertEquals("RequestOtp", call.get("method"));
		assertEquals(MOBILE, call.get("phonenumber"));
		assertEquals(View.VISIBLE, field(R.id.EditText01).getVisibility());
		assertEquals(View.VISIBLE, field(R.id.EditText02).getVisibility());
		assertFalse(field(R.id.txt_hcn).isEnabled());
		// The countdown starts at 59.
		assertEquals("59", countdown());
	}

	@Test
	public void theRightCodeRegistersTheUser() throws Exception {
		requestCode();
		// sentCodes holds the last code made for this number, so this is the right code.
		verify(service.sentCodes.get(MOBILE));
		assertEquals("تم حفظ البيانات", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		// 121 s is longer than 60 ticks of 2 s; the test checks that the end of the countdown puts
		// no later toast over the saved message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertEquals("تم حفظ البيانات", ShadowToast.getTextOfLatestToast());
		SharedPreferences saved = screen.getSharedPreferences("sa.com.nwc.waterReports", Context.MODE_PRIVATE);
		// The service answers a right code with the message reference itself, so the saved Token
		// equals the messageRef of the second call, authUser.
		assertEquals(service.received.get(1).get("messageRef"), saved.getString("Token", null));
		assertEquals(MOBILE, saved.getString("Mobile", null));
		assertEquals("Ali Ahmed", saved.getString("Name", null));
		assertEquals("ali@mail.com", saved.getString("Email", null));
		try (Cursor row = screen.openOrCreateDatabase("Waterfriend", Context.MODE_PRIVATE, null)
				.rawQuery("SELECT NAME, MOBILENUMBER, OTP FROM WATERFRIENDINFOOTP", null)) {
			assertTrue(row.moveToFirst());
			assertEquals(MOBILE, row.getString(1));
			// The OTP column holds the token, not the three-digit code.
			assertEquals(saved.getString("Token", null), row.getString(2));
		}
	}

	@Test
	public void aWrongCodeOrAFailedServiceShowsItsMessage() throws Exception {
		// With the service stopped the request cannot connect: the general error toast shows, the
		// code fields stay GONE and the mobile field stays editable.
		service.stop();
		fill(MOBILE, "Ali Ahmed", "ali@mail.com");
		screen.findViewById(R.id.btn_save).performClick();
		StandIn.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("يوجد خطأ, الرجاء المحاولة لاحقا", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, field(R.id.txt_postal_no).getVisibility());
		assertTrue(field(R.id.txt_hcn).isEnabled());
		service = StandIn.startService();
		requestCode();
		String code = service.sentCodes.get(MOBILE);
		// This gives a code that always differs from the sent one: "222" when the code is "111",
		// and "111" otherwise.
		verify(code.equals("111") ? "222" : "111");
		assertEquals("الكود المدخل غير صحيح", ShadowToast.getTextOfLatestToast());
		// A right code that cannot reach the service gives the general error, and the screen stays
		// open.
		service.stop();
		verify(code);
		assertEquals("يوجد خطأ, الرجاء المحاولة لاحقا", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void theFormRulesStopTheRequest() throws Exception {
		// Ten digits, but starting with 15.
		fill("1512345678", "Ali", "");
		screen.findViewById(R.id.btn_save).performClick();
		assertEquals("رقم الجوال يبدأ ب05 ", ShadowToast.getTextOfLatestToast());
		// A digit in the name is refused.
		fill(MOBILE, "Ali 2", "");
		screen.findViewById(R.id.btn_save).performClick();
		assertEquals("يمنع الارقام والرموز الخاصة في الاسم", ShadowToast.getTextOfLatestToast());
		// An email domain with no dot is refused.
		fill(MOBILE, "Ali", "ali@mail");
		screen.findViewById(R.id.btn_save).performClick();
		assertEquals("الرجاء ادخال البريد الإلكتروني بصورة صحيحة", ShadowToast.getTextOfLatestToast());
		// Upper case, a digit and a hyphen in the domain pass, so the code is requested.
		fill(MOBILE, "Ali", "ali@Mail-2.com");
		screen.findViewById(R.id.btn_save).performClick();
		StandIn.waitUntil(() -> field(R.id.txt_postal_no).getVisibility() == View.VISIBLE);
		// A second click with the code fields empty is refused on the screen itself.
		screen.findViewById(R.id.btn_save).performClick();
		assertEquals("فضلاً  ادخل الكود المرسل الى رقم الجوا ل المدخل", ShadowToast.getTextOfLatestToast());
		// The sleep gives a stray background call time to arrive, so the count of one call (only
		// RequestOtp) means no call was made.
		Thread.sleep(200);
		assertEquals(1, service.received.size());
	}

	@Test
	public void anExpiredCodeCanBeAskedForAgain() throws Exception {
		requestCode();
		// After 121 s the countdown has run out, so the mobile field is unlocked and regenerate is
		// shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertTrue(field(R.id.txt_hcn).isEnabled());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.regenerate).getVisibility());
		screen.findViewById(R.id.regenerate).performClick();
		// regenerate sends a second RequestOtp, and the countdown restarts at 59 once the answer
		// is handled on the main looper.
		StandIn.waitUntil(() -> countdown().equals("59"));
		assertEquals("RequestOtp", service.received.get(1).get("method"));
		// Ten seconds is five ticks of 2 s, so the label reads 59 − 5 = 54.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("54", countdown());
	}
}

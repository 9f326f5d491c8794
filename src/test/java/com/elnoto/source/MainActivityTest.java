package com.elnoto.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launchLoadsTheArabicPageWithItsScriptObjects() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowWebView page = shadowOf(LaunchApp.mainWebView(activity));
		assertEquals("file:///android_asset/water_friend/value_arabic.html", page.getLastLoadedUrl());
		assertTrue(page.getJavascriptInterface("MyCls") instanceof Pluginclass);
	}
}

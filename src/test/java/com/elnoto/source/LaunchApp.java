package com.elnoto.source;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app as Android would, on Robolectric, and prints what the main screen shows:
 * mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowWebView page = shadowOf(mainWebView(activity));
		System.out.println("MainActivity loaded " + page.getLastLoadedUrl());
		for (String name : new String[] { "MyCls", "activity" }) {
			Object added = page.getJavascriptInterface(name);
			System.out.println("Script object " + name + ": "
					+ (added == null ? "none" : added.getClass().getName()));
		}
	}

	/** The Cordova WebView that MainActivity puts on its screen. */
	static WebView mainWebView(MainActivity activity) {
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}
}

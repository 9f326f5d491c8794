package com.elnoto.source;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfootpTest {

	@Test
	public void emptyMobileIsRefused() {
		Infootp screen = Robolectric.buildActivity(Infootp.class).setup().get();
		screen.findViewById(R.id.btn_save).performClick();
		assertEquals("رقم الجوال يجب ان يكون مكون من ١٠ ارقام", ShadowToast.getTextOfLatestToast());
	}
}

package com.elnoto.source;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import soapstub.ReportServiceStub;

/** Starts the service stand-in for a test and points WebService at it. */
final class StandIn {

	static ReportServiceStub startService() throws IOException {
		ReportServiceStub service = ReportServiceStub.start(0);
		System.setProperty("waterreport.service", service.address());
		return service;
	}

	/** Runs the main looper until the work that the app sent to the service has come back. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}

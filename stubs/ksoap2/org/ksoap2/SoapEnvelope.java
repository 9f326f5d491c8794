/*
 * Stand-in for ksoap2-android (see SoapObject): the SOAP version numbers that an envelope is
 * made with.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final int VER12 = 120;
}

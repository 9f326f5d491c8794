/*
 * Stand-in for ksoap2-android (see SoapObject): one simple value of a SOAP answer.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String value;

	SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}

/*
 * Stand-in for ksoap2-android, which no registry here serves: a small working replacement with
 * only the members that the app calls. A SOAP request: the method's namespace and name, and its
 * parameters in the order they were added.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace;
	final String name;
	final List<String[]> properties = new ArrayList<>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/** A null value is kept as null and goes out as a nil element. */
	public SoapObject addProperty(String name, Object value) {
		properties.add(new String[] { name, value == null ? null : value.toString() });
		return this;
	}
}

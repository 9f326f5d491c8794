/*
 * Calls SOAP 1.1 operations over HTTP and returns each reply as a string. Each public method
 * builds a SoapObject named after its operation in NameSpace and adds named properties. It wraps
 * the request with getSoapSerializationEnvelope, sends it through a new transport from
 * getHttpTransportSE, and reads the body as a SoapPrimitive. Any exception is printed and the
 * method returns null, so callers must treat null as failure. The only state is the two static
 * strings, which are read on every call.
 */
package com.elnoto.source;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebService {
	// Default NameSpace. Change if has been done so on the web service side.
	private  static String NameSpace = "http://schemas.xmlsoap.org/soap/envelope/";
	// Add your web services location; the system property waterreport.service points elsewhere.
	private static String ServiceLink = "https://api.example/WaterReport/v4/Myservice.asmx";

	/**
	 * Sets up the envelope for a .NET-style service. dotNet qualifies the parameters with the
	 * namespace, implicitTypes leaves out xsi:type attributes, and turning adornments off drops
	 * the id and root attributes from the output.
	 */
	private static final SoapSerializationEnvelope getSoapSerializationEnvelope(
			SoapObject request) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.implicitTypes = true;
		envelope.setAddAdornments(false);
		envelope.setOutputSoapObject(request);
		return envelope;
	}

	/**
	 * Builds a new transport for every call. Because the system property is read each time,
	 * changing it redirects the next request without a restart.
	 */
	private static final HttpTransportSE getHttpTransportSE() {
		HttpTransportSE ht = new HttpTransportSE(System.getProperty("waterreport.service", ServiceLink));
		ht.debug = true;
		ht.setXmlVersionTag("<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->");
		return ht;
	}

	private static final void testHttpResponse(HttpTransportSE ht) {
		
	}
	/**
	 * Sends the number under the key "phonenumber". Returns the service's text reply, or null if
	 * the call or the parsing fails.
	 */
	public static String requestOtp(String mobileNumber) {
		String data = null;
		 // creating a new Soap object
		String methodname = "RequestOtp";
		// The action is the namespace followed by the operation name, and it must match the method
		// name passed to SoapObject.
		String soapAction = "http://schemas.xmlsoap.org/soap/envelope/RequestOtp";

		SoapObject request = new SoapObject(NameSpace, methodname);
		// Adding a property (item)
		request.addProperty("phonenumber", mobileNumber);

		SoapSerializationEnvelope envelope = getSoapSerializationEnvelope(request);

		HttpTransportSE ht = getHttpTransportSE(); // creating a new Http
													// transport

		try {
			ht.call(soapAction, envelope);
			testHttpResponse(ht);

			// The cast expects a primitive reply. A complex reply throws ClassCastException, which
			// the last catch handles, so the method returns null.
			SoapPrimitive resultsString = (SoapPrimitive) envelope.getResponse();
			data = resultsString.toString();
		} catch (SocketTimeoutException t) {
			t.printStackTrace();
		} catch (IOException i) {
			i.printStackTrace();
		} catch (Exception q) {
			q.printStackTrace();
		}

		return data;

	}
	
	
	/**
	 * Sends four caller values plus a fixed os value. ksoap2 writes the properties in the order
	 * they are added.
	 */
	public static String AuthUser(String mobileNumber,String code,String messageRefrnce,String DeviceId) {
		String data = null;
		 // creating a new Soap object
		String methodname = "authUser";
		String soapAction = "http://schemas.xmlsoap.org/soap/envelope/authUser";

		SoapObject request = new SoapObject(NameSpace, methodname);
		
		// Adding a property (item)
		request.addProperty("mobileNumber", mobileNumber);
		request.addProperty("code",code);
		request.addProperty("messageRef",messageRefrnce);
		request.addProperty("os", "Android");
		request.addProperty("deviceId", DeviceId);

		SoapSerializationEnvelope envelope = getSoapSerializationEnvelope(request);

		HttpTransportSE ht = getHttpTransportSE(); // creating a new Http
													// transport

		try {
			ht.call(soapAction, envelope);
			testHttpResponse(ht);

			SoapPrimitive resultsString = (SoapPrimitive) envelope.getResponse();
			data = resultsString.toString();
		} catch (SocketTimeoutException t) {
			t.printStackTrace();
		} catch (IOException i) {
			i.printStackTrace();
		} catch (Exception q) {
			q.printStackTrace();
		}

		return data;

	}
	
	/**
	 * Maps fifteen arguments onto fifteen properties. Some keys differ from the parameter names:
	 * UserToken becomes "token", latlang becomes "latlng" and coordintesSo becomes
	 * "coordinatesSource".
	 */
	public static String SubmitComplaint(String mobileNumber,String UserToken,String complaintType
			,String cbu,String deviceId, String osVersion, String appVersion, String comments, String xy, String latlang, String coordintesSo, String image1, String image2,String image3,String image4) {
		String data = null;
		 // creating a new Soap object
		String methodname = "submitComplaint";
		String soapAction = "http://schemas.xmlsoap.org/soap/envelope/submitComplaint";

		SoapObject request = new SoapObject(NameSpace, methodname);
		
		// Adding a property (item)
		request.addProperty("mobileNumber", mobileNumber);
		request.addProperty("token",UserToken);
		request.addProperty("complaintType",complaintType);
		request.addProperty("cbu", cbu);
		request.addProperty("deviceId", deviceId);
		request.addProperty("osVersion", osVersion);
		request.addProperty("appVersion", appVersion);
		request.addProperty("comments", comments);
		request.addProperty("xy", xy);
		request.addProperty("latlng", latlang);
		request.addProperty("coordinatesSource", coordintesSo);
		request.addProperty("image1", image1);
		request.addProperty("image2", image2);
		request.addProperty("image3", image3);
		request.addProperty("image4", image4);

		SoapSerializationEnvelope envelope = getSoapSerializationEnvelope(request);

		HttpTransportSE ht = getHttpTransportSE(); // creating a new Http
													// transport

		try {
			ht.call(soapAction, envelope);
			testHttpResponse(ht);

			SoapPrimitive resultsString = (SoapPrimitive) envelope.getResponse();
			data = resultsString.toString();
			
		} catch (SocketTimeoutException t) {
			t.printStackTrace();
			
		} catch (IOException i) {
			i.getMessage();
			i.printStackTrace();
			
		} catch (Exception q) {
			q.printStackTrace();
			
		}

		// Null here means either a failure or a reply that is not a primitive.
		return data;

	}

	
}

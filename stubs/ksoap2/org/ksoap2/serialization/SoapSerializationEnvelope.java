/*
 * Stand-in for ksoap2-android (see SoapObject): the envelope writes the request as SOAP XML and
 * reads the answer's Body with the platform's XML parser.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** SOAP 1.2 for VER12; SOAP 1.1 otherwise, as for VER11. */
	private final String envelopeNamespace;
	/** With dotNet the parameters take the method's namespace, as .asmx services read them. */
	public boolean dotNet;
	/** Values go out without xsi:type; this stand-in writes no types either way. */
	public boolean implicitTypes;
	private SoapObject request;
	private Element response;

	public SoapSerializationEnvelope(int version) {
		envelopeNamespace = version == VER12 ? "http://www.w3.org/2003/05/soap-envelope"
				: "http://schemas.xmlsoap.org/soap/envelope/";
	}

	/** Adornments are id and type attributes; this stand-in writes none either way. */
	public void setAddAdornments(boolean addAdornments) {
	}

	public void setOutputSoapObject(Object request) {
		this.request = (SoapObject) request;
	}

	public String write() {
		StringBuilder xml = new StringBuilder();
		xml.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:v=\"").append(envelopeNamespace)
				.append("\"><v:Header /><v:Body>");
		String methodNamespace = dotNet ? " xmlns=\"" + escape(request.namespace) + "\"" : "";
		xml.append('<').append(request.name).append(methodNamespace).append('>');
		for (String[] property : request.properties) {
			if (property[1] == null) {
				xml.append('<').append(property[0]).append(" i:nil=\"true\" />");
			} else {
				xml.append('<').append(property[0]).append('>').append(escape(property[1]))
						.append("</").append(property[0]).append('>');
			}
		}
		xml.append("</").append(request.name).append("></v:Body></v:Envelope>");
		return xml.toString();
	}

	/** Reads the answer; a SOAP Fault, or an answer that is no envelope, is an IOException. */
	public void parse(InputStream in) throws IOException {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			document = factory.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IOException("The answer is not SOAP XML", e);
		}
		Node body = document.getElementsByTagNameNS(envelopeNamespace, "Body").item(0);
		response = body == null ? null : firstChild(body);
		if (response == null) {
			throw new IOException("The answer has no SOAP Body");
		}
		if ("Fault".equals(response.getLocalName())) {
			throw new IOException("SOAP Fault: " + response.getTextContent().trim());
		}
	}

	/** The first value of the answer, or null when it has none. */
	public Object getResponse() {
		Element first = response == null ? null : firstChild(response);
		return first == null ? null : new SoapPrimitive(first.getTextContent());
	}

	private static Element firstChild(Node node) {
		Node child = node.getFirstChild();
		while (child != null && !(child instanceof Element)) {
			child = child.getNextSibling();
		}
		return (Element) child;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}

/*
 * Stand-in for the water report SOAP service (RequestOtp, authUser, submitComplaint), which can't
 * be had here. A small working replacement on the JDK's HTTP server: it makes and checks SMS
 * codes, "sends" each SMS by printing it, and keeps the reports it is sent, in memory.
 *
 * Start: java stubs/service/soapstub/ReportServiceStub.java PORT
 */
package soapstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ReportServiceStub {
	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	/** The app's countdown: 60 ticks of 2 s. */
	static final long CODE_LIFETIME_MS = 120_000;
	static final int MAX_WRONG_CODES = 3;

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	/** Code requests by message reference. */
	private final Map<String, CodeRequest> codeRequests = new HashMap<>();
	/** Mobile numbers by the token that sign-in gave them. */
	private final Map<String, String> tokens = new HashMap<>();
	/** The last code "sent by SMS" to each mobile number. */
	public final Map<String, String> sentCodes = Collections.synchronizedMap(new HashMap<>());
	/** Every call received, its method under "method" and its parameters by name. */
	public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());
	/** The reports accepted, in order; a report's number is its place here, from 1. */
	public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());

	private static class CodeRequest {
		final String mobile;
		final String code;
		final long madeAt = System.currentTimeMillis();
		int wrongCodes;

		CodeRequest(String mobile, String code) {
			this.mobile = mobile;
			this.code = code;
		}
	}

	private ReportServiceStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the service on this machine; port 0 takes a free one. */
	public static ReportServiceStub start(int port) throws IOException {
		return new ReportServiceStub(port);
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/WaterReport/Myservice.asmx";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ReportServiceStub service = start(Integer.parseInt(args[0]));
		System.out.println("Report service stand-in at " + service.address());
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try (InputStream in = exchange.getRequestBody()) {
			Element method = bodyElement(in.readAllBytes());
			Map<String, String> params = new LinkedHashMap<>();
			for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					Element param = (Element) n;
					boolean nil = "true".equals(param.getAttributeNS(XSI, "nil"));
					params.put(param.getLocalName(), nil ? null : param.getTextContent());
				}
			}
			String name = method.getLocalName();
			Map<String, String> call = new LinkedHashMap<>(params);
			call.put("method", name);
			received.add(call);
			String result = answer(name, params);
			answer = "<" + name + "Response xmlns=\"" + method.getNamespaceURI() + "\"><" + name + "Result>"
					+ escape(result) + "</" + name + "Result></" + name + "Response>";
		} catch (Exception e) {
			status = 500;
			answer = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP
				+ "\"><soap:Body>" + answer + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Element bodyElement(byte[] request) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
		Element body = (Element) envelope.getElementsByTagNameNS(SOAP, "Body").item(0);
		for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("The SOAP Body is empty");
	}

	private synchronized String answer(String method, Map<String, String> p) {
		switch (method) {
		case "RequestOtp":
			return requestOtp(p.get("phonenumber"));
		case "authUser":
			return authUser(p.get("mobileNumber"), p.get("code"), p.get("messageRef"));
		case "submitComplaint":
			return submitComplaint(p);
		default:
			throw new IllegalArgumentException("No such method: " + method);
		}
	}

	private String requestOtp(String mobile) {
		String reference = UUID.randomUUID().toString();
		String code = String.format("%03d", random.nextInt(1000));
		codeRequests.put(reference, new CodeRequest(mobile, code));
		sentCodes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": your code is " + code);
		return reference;
	}

	/** The token for a right code is the message reference itself. */
	private String authUser(String mobile, String code, String reference) {
		CodeRequest request = reference == null ? null : codeRequests.get(reference);
		if (request == null || !request.mobile.equals(mobile)) {
			return "";
		}
		if (request.wrongCodes >= MAX_WRONG_CODES) {
			return "TRIYES EXECED";
		}
		if (System.currentTimeMillis() - request.madeAt > CODE_LIFETIME_MS) {
			return "TIMEOUT";
		}
		if (!request.code.equals(code)) {
			request.wrongCodes++;
			return "WRONG CODE";
		}
		codeRequests.remove(reference);
		tokens.put(reference, mobile);
		return reference;
	}

	private String submitComplaint(Map<String, String> p) {
		String mobile = p.get("mobileNumber");
		String token = p.get("token");
		if (mobile == null || token == null || !mobile.equals(tokens.get(token))) {
			throw new IllegalArgumentException("The token is not valid for this mobile number");
		}
		reports.add(p);
		StringBuilder line = new StringBuilder("Report " + reports.size() + ":");
		for (Map.Entry<String, String> field : p.entrySet()) {
			String value = field.getValue();
			if (field.getKey().startsWith("image")) {
				value = (value == null ? 0 : Base64.getMimeDecoder().decode(value).length) + " bytes";
			}
			line.append(' ').append(field.getKey()).append('=').append(value);
		}
		System.out.println(line);
		return String.valueOf(reports.size());
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

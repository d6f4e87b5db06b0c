/*
 * Stands in for the app's API server (every kApiURL host and the file.* picture hosts): one JDK
 * HttpServer on port 80 of the address that the hosts file (stubs/server/hosts, 127.0.0.2) maps the
 * names to answers all of them. Requests
 * are form posts (or multipart with pictures) whose field alldata is Base64(DES(JSON)); answers are
 * {"alldata": Base64(DES(JSON))}. The endpoints and their state are in Radio.
 */
package apiserver;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.BravoZa.boinradio.base.Base64;
import com.BravoZa.boinradio.base.StringUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ApiServer {

	/**
	 * Used both as the address to bind and as the host that answering probes, so the name has to
	 * resolve to a local address; if it cannot be resolved, start fails with an
	 * IllegalStateException.
	 */
	static final String HOST = "api.radio.example";
	/**
	 * Set by the first successful start. A static field belongs to its loaded class, so each class
	 * loader gets its own copy; this is why lastCode goes through system properties instead.
	 */
	private static ApiServer running;
	/**
	 * Null in an instance that only stands for a server another class loader started; handle is
	 * registered only on an instance that was built with a Radio.
	 */
	private final Radio radio;

	private ApiServer(Radio radio) {
		this.radio = radio;
	}

	/** Starts the server once per JVM; when another class loader's instance holds the port, uses that one. */
	public static synchronized ApiServer start() {
		// Later calls return the first result and do not bind again.
		if (running != null)
			return running;
		try {
			Radio radio = new Radio();
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
			running = new ApiServer(radio);
			// Every path goes to handle. GETs are dispatched there; posts are dispatched by
			// Radio.call.
			http.createContext("/", running::handle);
			http.start();
		} catch (BindException e) {
			// A BindException means the port is held. If the agreement page answers 200, the
			// holder is taken to be this server started from another class loader, and it is
			// reused.
			if (!answering())
				throw new IllegalStateException("port 80 of " + HOST + " is taken by something else", e);
			// This instance never handles requests; it only lets start return a non-null value.
			running = new ApiServer(null);
		} catch (Exception e) {
			// Any other failure, such as a host that cannot be resolved or a missing or malformed
			// seed.json read by the Radio constructor, surfaces as an unchecked exception.
			throw new IllegalStateException(e);
		}
		return running;
	}

	public static void main(String[] args) {
		start();
		System.out.println("API server stand-in listening on http://" + HOST + ":80");
	}

	/** The last code the SMS stand-in sent to this phone (null if none); shared by every class loader. */
	public static String lastCode(String phone) {
		// Radio.code writes this property under the same key, so code in any class loader can read
		// the code without a reference to the Radio.
		return System.getProperty("apiserver.sms." + phone);
	}

	private static boolean answering() {
		try {
			// The agreement page is the one GET that needs no prior state, so it serves as a
			// liveness probe.
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + "/info/xieyi.html").openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(2000);
			// The two-second timeouts keep a port holder that never answers from stalling start;
			// any I/O failure counts as not answering.
			return c.getResponseCode() == 200;
		} catch (IOException e) {
			return false;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		// The try-with-resources closes the request body; the finally block closes the exchange
		// even after an error answer.
		try (InputStream in = ex.getRequestBody()) {
			byte[] body = in.readAllBytes();
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod())) {
				// Pictures are looked up by the path without its leading slash, so /upload/3.jpg
				// finds the key upload/3.jpg that Radio.store made.
				Radio.Content file = path.equals("/info/xieyi.html") ? radio.agreement() : radio.picture(path.substring(1));
				if (file == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, file.type, file.bytes);
				return;
			}
			Map<String, String> fields = new HashMap<String, String>();
			Map<String, Radio.Content> files = new HashMap<String, Radio.Content>();
			// String.valueOf turns a missing header into the text "null". That does not start with
			// multipart, so such a body is parsed as urlencoded.
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			// The boundary may be quoted; the group stops at a quote or a semicolon, so
			// boundary="abc"; x gives abc.
			Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (type.startsWith("multipart/form-data") && boundary.find())
				multipart(body, boundary.group(1), fields, files);
			else
				urlencoded(new String(body, StandardCharsets.UTF_8), fields);
			// decode gives null for an alldata that is missing or cannot be decoded. Radio.call
			// then refuses with status -2 on a known path instead of failing.
			JSONObject answer = radio.call(path, decode(fields.get("alldata")), files);
			// Null means that no endpoint owns the path.
			if (answer == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			// The answer is wrapped the same way requests are: UTF-8 JSON text, DES, Base64, then
			// placed under alldata in a plain JSON object.
			String alldata = Base64.encodeBytes(StringUtils.DES.encrypt(answer.toString().getBytes(StandardCharsets.UTF_8)));
			send(ex, 200, "application/json; charset=utf-8",
					new JSONObject().put("alldata", alldata).toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			// Non-refusal failures from Radio end up here as a 500 carrying the exception text;
			// the stack trace goes to stderr.
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The JSON inside alldata, or null when it is missing or not Base64(DES(JSON)). */
	private static JSONObject decode(String alldata) {
		try {
			return new JSONObject(StringUtils.DES.decrypt(Base64.decode(alldata)));
		} catch (Exception e) {
			return null;
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// A positive length fixes the body size. A length of 0 would ask the JDK server for
		// chunked encoding.
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	private static void urlencoded(String body, Map<String, String> fields) {
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			// Pairs without '=' or with an empty name (eq 0) are dropped. A repeated name
			// overwrites the earlier value, and URLDecoder turns + into a space.
			if (eq > 0)
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart/form-data body into text fields and files (by part name). */
	private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Radio.Content> files) {
		// The delimiter includes the CRLF that comes before each boundary line, so each part's
		// content ends exactly before it.
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		// The first boundary has no CRLF in front, so it is searched for without the first two
		// bytes, and the -2 keeps the later arithmetic the same. When there is no boundary,
		// indexOf gives -1, at becomes -3, and the loop never runs.
		int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
		while (at >= -2) {
			// start lands just past the boundary text, on either the CRLF that opens the part
			// headers or the "--" that closes the body.
			int start = at + delimiter.length;
			if (start + 2 > body.length || body[start] == '-')
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int end = indexOf(body, delimiter, headEnd + 4);
			if (headEnd < 0 || end < 0)
				break;
			// start + 2 skips the CRLF that follows the boundary.
			String head = new String(body, start + 2, headEnd - start - 2, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
			// The leading ";\s*" keeps this from matching filename=, because "; filename" does not
			// have "name" right after the separator.
			String name = header(head, ";\\s*name=\"([^\"]*)\"");
			String type = header(head, "(?im)^Content-Type:\\s*([^\\s;]+)");
			// A part counts as a file when it has a filename attribute; a file without a
			// Content-Type header defaults to image/jpeg.
			if (header(head, ";\\s*filename=\"([^\"]*)\"") == null)
				fields.put(name, new String(content, StandardCharsets.UTF_8));
			else
				files.put(name, new Radio.Content(content, type == null ? "image/jpeg" : type));
			// end points at the delimiter's CRLF, so the next start moves past the whole
			// delimiter.
			at = end;
		}
	}

	private static String header(String head, String regex) {
		Matcher m = Pattern.compile(regex).matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		// A naive scan. A negative from is clamped to 0, and a part longer than the data gives -1
		// at once.
		outer: for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++)
				if (data[i + j] != part[j])
					continue outer;
			return i;
		}
		return -1;
	}
}

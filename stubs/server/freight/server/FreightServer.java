/*
 * Stand-in for the freight backend that these machines don't have: a small HTTP server on the JDK's
 * com.sun.net.httpserver. It keeps its own state (Store) and computes every answer from it. The driver API
 * answers {"code": int, "message": "...", "databody": object or list}; code > 0 is success, -541 means the
 * session is gone. Each area of the API registers its calls in its own class (AccountApi, ...).
 * Start: FreightServer.start(0) in-process (a free port), or main(port) from the command line.
 */
package freight.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class FreightServer {
	static final Charset UTF_8 = Charset.forName("UTF-8");

	/** One call of the API: gets the request, returns the reply's envelope or throws ApiError. */
	public interface Call {
		JSONObject answer(Request request) throws ApiError, JSONException;
	}

	/** A refusal: goes back as {"code": code, "message": message}. */
	public static class ApiError extends Exception {
		final int code;

		public ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** The parameters of a request: query, form body and multipart parts together. */
	public static class Request {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		public String get(String name) {
			String value = params.get(name);
			return value == null || value.length() == 0 ? null : value;
		}

		public String need(String name) throws ApiError {
			String value = get(name);
			if (value == null) {
				throw new ApiError(-1, "缺少参数" + name);
			}
			return value;
		}
	}

	public final Store store = new Store();
	/** The wallets, where a deal the shipper pays for lands. */
	WalletApi.Wallet wallet;
	private final Map<String, Call> calls = new HashMap<String, Call>();
	private HttpServer http;

	public static FreightServer start(int port) throws IOException {
		FreightServer server = new FreightServer();
		AccountApi.register(server);
		FileApi.register(server);
		ContractApi.register(server);
		ProfileApi.register(server);
		WalletApi.register(server);
		AuthApi.register(server);
		LocationApi.register(server);
		LibraryApi.register(server);
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				server.serve(exchange);
			}
		});
		server.http.setExecutor(Executors.newFixedThreadPool(4));
		server.http.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		FreightServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("freight stand-in server at " + server.url());
	}

	/** The base URL to give the app as its freight.server setting. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	void add(String path, Call call) {
		calls.put(path, call);
	}

	static JSONObject ok(String message, Object databody) throws JSONException {
		JSONObject reply = new JSONObject();
		reply.put("code", 1);
		reply.put("message", message);
		reply.put("databody", databody == null ? JSONObject.NULL : databody);
		return reply;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		Call call = calls.get(path);
		byte[] out;
		int status = 200;
		byte[] file;
		synchronized (store) {
			file = path.startsWith("files/") ? store.files.get(path.substring(6)) : null;
		}
		if (file != null) {
			out = file;
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		} else if (call == null) {
			status = 404;
			out = ("no such call: " + path).getBytes(UTF_8);
		} else {
			JSONObject reply;
			try {
				Request request = read(exchange);
				synchronized (store) {
					reply = call.answer(request);
				}
			} catch (ApiError e) {
				reply = new JSONObject();
				try {
					reply.put("code", e.code);
					reply.put("message", e.getMessage());
				} catch (JSONException impossible) {
					throw new IllegalStateException(impossible);
				}
			} catch (JSONException e) {
				throw new IOException(e);
			}
			out = reply.toString().getBytes(UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		exchange.sendResponseHeaders(status, out.length);
		OutputStream body = exchange.getResponseBody();
		body.write(out);
		body.close();
	}

	private static Request read(HttpExchange exchange) throws IOException {
		Request request = new Request();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			form(query, request);
		}
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
		} else if (body.length > 0) {
			form(new String(body, UTF_8), request);
		}
		return request;
	}

	private static void form(String text, Request request) throws IOException {
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				request.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Splits a multipart body on its boundary: text parts become params, parts with a filename files. */
	private static void multipart(byte[] body, String boundary, Request request) {
		byte[] mark = ("--" + boundary).getBytes(UTF_8);
		int at = indexOf(body, mark, 0);
		while (at >= 0) {
			int headStart = at + mark.length + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF_8), headStart);
			int next = indexOf(body, mark, headStart);
			if (headEnd < 0 || next < 0) {
				return;
			}
			String head = new String(body, headStart, headEnd - headStart, UTF_8);
			int contentEnd = next - 2;
			byte[] content = new byte[Math.max(0, contentEnd - (headEnd + 4))];
			System.arraycopy(body, headEnd + 4, content, 0, content.length);
			String name = attribute(head, "name");
			if (name != null) {
				if (attribute(head, "filename") != null) {
					request.files.put(name, content);
				} else {
					request.params.put(name, new String(content, UTF_8));
				}
			}
			at = next;
		}
	}

	private static String attribute(String head, String key) {
		int at = head.indexOf(" " + key + "=\"");
		if (at < 0) {
			at = head.indexOf(";" + key + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + key.length() + 3;
		return head.substring(start, head.indexOf('"', start));
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}

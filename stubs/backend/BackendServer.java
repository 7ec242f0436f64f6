// Replacement for the app's backend, written from the app's calls: a small HTTP server
// that answers the app's endpoints by path (whatever host the URL names) from the in-memory Store.
//
// Run alone:  java -cp <classes>:<gson jar> backend.BackendServer [port]   (default 8080)
// The app reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
//
// Adding an endpoint: write a method `Object name(Request req)` returning ok(...)/fail(...)
// (or any object Gson turns into the JSON wanted, e.g. a List for a bare array) and add one
// `route("/path", this::name);` line to routes().
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

	/** An endpoint: computes the answer (serialized with Gson, or a Raw) from the request. */
	@FunctionalInterface
	public interface Handler {
		Object handle(Request req) throws Exception;
	}

	/** A request: path, method, merged query-string and body parameters, uploaded files. */
	public static final class Request {
		public final String method;
		public final String path;
		public final Headers headers;
		/** Query-string and body parameters, in arrival order (query first); a bare name has "". */
		public final Map<String, List<String>> params = new LinkedHashMap<>();
		/** Multipart file parts: field name -> names the files were saved under (see Store.saveUpload). */
		public final Map<String, List<String>> files = new LinkedHashMap<>();

		Request(String method, String path, Headers headers) {
			this.method = method;
			this.path = path;
			this.headers = headers;
		}

		/** The first value of the parameter, or null when it was not sent. */
		public String param(String name) {
			List<String> values = params.get(name);
			return values == null || values.isEmpty() ? null : values.get(0);
		}

		/** The first value of the parameter, or def when it was not sent or is empty. */
		public String param(String name, String def) {
			String v = param(name);
			return v == null || v.isEmpty() ? def : v;
		}

		/** Every value sent for the parameter (empty when none). */
		public List<String> params(String name) {
			List<String> values = params.get(name);
			return values == null ? Collections.emptyList() : Collections.unmodifiableList(values);
		}

		public boolean has(String name) {
			return params.containsKey(name);
		}

		/** The saved name of the first file sent in that field, or null. */
		public String file(String name) {
			List<String> names = files.get(name);
			return names == null || names.isEmpty() ? null : names.get(0);
		}

		/** The token parameter, or null. */
		public String token() {
			return param("token");
		}

		void add(String name, String value) {
			params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		}

		void addFile(String name, String savedName) {
			files.computeIfAbsent(name, k -> new ArrayList<>()).add(savedName);
		}
	}

	/** A non-JSON answer (bytes with a content type and status). */
	public static final class Raw {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Raw(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	private static final String JSON_TYPE = "application/json; charset=UTF-8";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final Store store;
	private final Map<String, Handler> routes = new LinkedHashMap<>();
	private HttpServer server;
	private ExecutorService executor;
	private volatile boolean log;

	private BackendServer(Store store) {
		this.store = store;
		routes();
	}

	// ---- routes ----

	private void routes() {
		route("/online/comm/getMobileVersion", this::getMobileVersion);
		route("/online/pcweb/user/login", this::login);
		route("/eshop/shop/getCarousel", this::getCarousel);
		route("/online/kang/updatePush", this::updatePush);
		route("/online/comm/getUserInfoByRongYun", this::getUserInfoByRongYun);
		route("/download/app/doctor/android/Doctor.apk", req -> file("Doctor.apk"));
		AccountApi.routes(this);
		HomeApi.routes(this);
		PatientApi.routes(this);
		CaseApi.routes(this);
		DrugApi.routes(this);
		ConsultApi.routes(this);
		CallApi.routes(this);
		WalletApi.routes(this);
		KnowledgeApi.routes(this);
	}

	/** Adds or replaces the handler for a path. */
	public void route(String path, Handler handler) {
		routes.put(normalize(path), handler);
	}

	// ---- endpoints ----

	/** version_code, app_type [, token] -> {"up_type":"1"|"0","Info":text}. */
	private Object getMobileVersion(Request req) {
		Store.AppVersion newest = store.newestVersion(req.param("app_type"));
		int given = -1;
		try {
			given = Integer.parseInt(req.param("version_code", "").trim());
		} catch (NumberFormatException e) {
			// missing or not a number: no update offered
		}
		boolean newer = newest != null && given >= 0 && newest.version_code > given;
		String info = newest == null ? "" : Store.nz(newest.info);
		return ok(newer ? "有新版本" : "已经是最新版本", obj("up_type", newer ? "1" : "0", "Info", info));
	}

	/** type, username, password (MD5 hex), app -> MemberLogin with a fresh token. */
	private Object login(Request req) {
		JsonObject d = store.doctorByLogin(req.param("username"));
		if (d == null || !Store.passwordMatches(d, req.param("password"))) {
			return fail("用户名或密码错误");
		}
		String token = store.issueToken(Store.str(d, "id"));
		return ok("登录成功", obj(
				"uid", Store.str(d, "id"),
				"token", token,
				"rong_token", Store.str(d, "rong_token"),
				"sigKey", Store.str(d, "sigKey"),
				"name", Store.str(d, "name"),
				"a_status", Store.isEmpty(Store.str(d, "a_status")) ? "0" : Store.str(d, "a_status"),
				"hospital_id", Store.str(d, "hospital_id"),
				"hospital_name", Store.str(d, "hospital_name"),
				"img", Store.fileUrl(Store.str(d, "img"))));
	}

	/** type -> a bare array of {img, introduction}. */
	private Object getCarousel(Request req) {
		List<Map<String, Object>> slides = new ArrayList<>();
		for (JsonObject slide : store.table("carousel")) {
			slides.add(obj("img", Store.fileUrl(Store.str(slide, "img")), "introduction", Store.str(slide, "introduction")));
		}
		return slides;
	}

	/** token, uid, registration_id: keeps the doctor's push registration id. */
	private Object updatePush(Request req) {
		JsonObject d = store.doctorById(req.param("uid"));
		if (d == null) {
			return fail("医生不存在");
		}
		d.addProperty("registration_id", req.param("registration_id"));
		return ok("提交成功", null);
	}

	/** id (a patient's or a doctor's), did: {name, img}; the doctor's remark for the patient stands for the name. */
	private Object getUserInfoByRongYun(Request req) {
		String id = req.param("id");
		JsonObject patient = store.find("patients", id);
		if (patient != null) {
			String remark = store.remark(req.param("did"), id);
			String name = Store.isEmpty(remark) ? Store.str(patient, "user_name") : remark;
			return ok("查询成功", obj("name", name, "img", Store.fileUrl(Store.str(patient, "photo"))));
		}
		JsonObject d = store.doctorById(id);
		if (d == null) {
			return fail("用户不存在");
		}
		return ok("查询成功", obj("name", Store.str(d, "name"), "img", Store.fileUrl(Store.str(d, "img"))));
	}

	// ---- answer builders ----

	/** {"code":code,"description":description,"message":description[,"result":result]}; a null result is left out. */
	public static Map<String, Object> reply(String code, String description, Object result) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", code);
		m.put("description", Store.nz(description));
		m.put("message", Store.nz(description));
		if (result != null) {
			m.put("result", result);
		}
		return m;
	}

	/** Success with code "0". */
	public static Map<String, Object> ok(String description, Object result) {
		return reply("0", description, result);
	}

	/** Failure with code "1" and no result. */
	public static Map<String, Object> fail(String description) {
		return reply("1", description, null);
	}

	/** An ordered JSON object from key, value pairs; null values are left out of the JSON. */
	public static Map<String, Object> obj(Object... keyValues) {
		if (keyValues.length % 2 != 0) {
			throw new IllegalArgumentException("obj needs key, value pairs");
		}
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	// ---- life cycle (public API for tests and main) ----

	/** Starts a server with a fresh store from the seed on 127.0.0.1:port (0 = a free port). */
	public static BackendServer start(int port) throws IOException {
		return start(port, Store.load());
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port) serving the given store. */
	public static BackendServer start(int port, Store store) throws IOException {
		BackendServer s = new BackendServer(store);
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.executor = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "backend-server");
			t.setDaemon(true);
			return t;
		});
		s.server.setExecutor(s.executor);
		s.server.createContext("/", s::exchange);
		s.server.start();
		return s;
	}

	/** The port it listens on. */
	public int port() {
		return server.getAddress().getPort();
	}

	/** Stops the server and deletes the uploaded files. */
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		store.deleteUploads();
	}

	public Store store() {
		return store;
	}

	/** Prints one line per request (method, path, status) to stdout when on. */
	public BackendServer setLog(boolean on) {
		this.log = on;
		return this;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
		BackendServer s = start(port).setLog(true);
		System.out.println("backend listening on 127.0.0.1:" + s.port());
	}

	// ---- HTTP plumbing ----

	private void exchange(HttpExchange ex) throws IOException {
		int status = 500;
		String path = "?";
		try {
			URI uri = ex.getRequestURI();
			path = normalize(uri.getPath() == null ? "/" : uri.getPath());
			String method = ex.getRequestMethod().toUpperCase();
			byte[] body;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			Object answer;
			if (!method.equals("GET") && !method.equals("POST") && !method.equals("HEAD")) {
				answer = new Raw(405, "text/plain; charset=UTF-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith(Store.UPLOAD_PATH)) {
				answer = uploaded(path.substring(Store.UPLOAD_PATH.length()));
			} else {
				Handler h = routes.get(path);
				if (h == null) {
					answer = new Raw(404, JSON_TYPE, GSON.toJson(reply("404", "no such endpoint: " + path, null)).getBytes(StandardCharsets.UTF_8));
				} else {
					Request req = new Request(method, path, ex.getRequestHeaders());
					parseQuery(uri.getRawQuery(), req);
					parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body, req);
					// a token is checked where one is sent; its refusal is no screen's success code ("0" or "1")
					answer = Store.isEmpty(req.token()) || store.uidForToken(req.token()) != null ? h.handle(req)
							: reply("-1", "登录已失效，请重新登录", null);
				}
			}
			Raw raw = answer instanceof Raw ? (Raw) answer
					: new Raw(200, JSON_TYPE, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
			status = raw.status;
			send(ex, raw, method.equals("HEAD"));
		} catch (Exception e) {
			System.err.println("backend: " + path + " failed");
			e.printStackTrace();
			status = 500;
			send(ex, new Raw(500, JSON_TYPE, GSON.toJson(reply("500", "server error", null)).getBytes(StandardCharsets.UTF_8)), false);
		} finally {
			ex.close();
			if (log) {
				System.out.println("backend: " + ex.getRequestMethod() + " " + path + " -> " + status);
			}
		}
	}

	private static void send(HttpExchange ex, Raw raw, boolean headOnly) throws IOException {
		ex.getResponseHeaders().set("Content-Type", raw.contentType);
		if (headOnly || raw.body.length == 0) {
			ex.sendResponseHeaders(raw.status, -1);
			return;
		}
		ex.sendResponseHeaders(raw.status, raw.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(raw.body);
		}
	}

	/** GET /online/upload/<name>: an uploaded file, else a seed file, or 404. */
	private Raw uploaded(String name) throws IOException {
		Path p = store.uploadedFile(name);
		return p == null ? file(name) : raw(name, Files.readAllBytes(p));
	}

	/** A seed file from the class path folder /backend/files/, or 404. */
	private static Raw file(String name) throws IOException {
		try (InputStream in = name.contains("/") ? null : BackendServer.class.getResourceAsStream("/backend/files/" + name)) {
			if (in == null) {
				return new Raw(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
			return raw(name, in.readAllBytes());
		}
	}

	private static Raw raw(String name, byte[] data) {
		String type = URLConnection.guessContentTypeFromName(name);
		return new Raw(200, type == null ? "application/octet-stream" : type, data);
	}

	/** Collapses repeated slashes and drops a trailing one. */
	static String normalize(String path) {
		String p = path.replaceAll("/{2,}", "/");
		if (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p.isEmpty() ? "/" : p;
	}

	private static String decode(String s, Charset cs) {
		try {
			return URLDecoder.decode(s, cs);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** a=1&b&c=%E4%B8%AD -> a:"1", b:"", c:"中". */
	private static void parseQuery(String raw, Request req) {
		parseUrlEncoded(raw, StandardCharsets.UTF_8, req);
	}

	private static void parseUrlEncoded(String raw, Charset cs, Request req) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq), cs);
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1), cs);
			req.add(name, value);
		}
	}

	private void parseBody(String contentType, byte[] body, Request req) throws IOException {
		if (body.length == 0) {
			return;
		}
		String ct = contentType == null ? "" : contentType.toLowerCase();
		Charset cs = charsetOf(contentType, StandardCharsets.UTF_8);
		if (ct.startsWith("multipart/form-data")) {
			String boundary = headerParam(contentType, "boundary");
			if (boundary != null) {
				parseMultipart(body, boundary, req);
			}
		} else if (ct.isEmpty() || ct.startsWith("application/x-www-form-urlencoded")) {
			parseUrlEncoded(new String(body, cs).trim(), cs, req);
		}
	}

	private static final Pattern PARAM = Pattern.compile("(?:^|;)\\s*([A-Za-z0-9_*-]+)\\s*=\\s*(\"([^\"]*)\"|[^;]*)");

	/** A parameter (charset, boundary, name, filename) of a header value, unquoted; null when absent. */
	private static String headerParam(String header, String name) {
		if (header == null) {
			return null;
		}
		Matcher m = PARAM.matcher(header);
		while (m.find()) {
			if (m.group(1).equalsIgnoreCase(name)) {
				return m.group(3) != null ? m.group(3) : m.group(2).trim();
			}
		}
		return null;
	}

	private static Charset charsetOf(String contentType, Charset def) {
		String cs = headerParam(contentType, "charset");
		try {
			return cs == null ? def : Charset.forName(cs);
		} catch (IllegalArgumentException e) {
			return def;
		}
	}

	/** Text parts become parameters; file parts (with a filename) are saved into the store's upload folder. */
	private void parseMultipart(byte[] body, String boundary, Request req) throws IOException {
		byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, first, 0);
		if (pos < 0) {
			return;
		}
		pos += first.length;
		while (true) {
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
				return; // closing delimiter
			}
			if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
				pos += 2;
			}
			int end = indexOf(body, next, pos);
			if (end < 0) {
				return;
			}
			part(body, pos, end, req);
			pos = end + next.length;
		}
	}

	private void part(byte[] body, int from, int to, Request req) throws IOException {
		int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
		if (headerEnd < 0 || headerEnd > to) {
			return;
		}
		String disposition = null;
		String partType = null;
		for (String line : new String(body, from, headerEnd - from, StandardCharsets.UTF_8).split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String h = line.substring(0, colon).trim();
			if (h.equalsIgnoreCase("Content-Disposition")) {
				disposition = line.substring(colon + 1).trim();
			} else if (h.equalsIgnoreCase("Content-Type")) {
				partType = line.substring(colon + 1).trim();
			}
		}
		String name = headerParam(disposition, "name");
		if (name == null) {
			return;
		}
		int dataFrom = headerEnd + 4;
		String filename = headerParam(disposition, "filename");
		if (filename != null) {
			if (filename.isEmpty() && to == dataFrom) {
				return; // an empty file field
			}
			req.addFile(name, store.saveUpload(filename, Arrays.copyOfRange(body, dataFrom, to)));
		} else {
			req.add(name, new String(body, dataFrom, to - dataFrom, charsetOf(partType, StandardCharsets.UTF_8)));
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}

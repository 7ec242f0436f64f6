// Replacement for the app's backend, written from the app's calls: the in-memory store.
// It is filled at start from the seed file /backend/seed.json on the class path and
// changes only in memory; every endpoint of BackendServer computes its answer from it.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class Store {

	/** The host the app's URLs name; image and file URLs handed to the app start with it. */
	public static final String PUBLIC_BASE = "http://203.0.113.11:8080";
	/** The path under which uploaded files are served back (GET). */
	public static final String UPLOAD_PATH = "/online/upload/";
	/** The seed file, as a class-path resource. */
	public static final String SEED_RESOURCE = "/backend/seed.json";

	/** A released version of an app. */
	public static final class AppVersion {
		/** The app_type the app sends (3 = this app); null matches any. */
		public String app_type;
		public int version_code;
		public String version_name;
		/** The update text, sent as "Info". */
		public String info;
	}

	private static final Gson GSON = new Gson();
	private static final SecureRandom RANDOM = new SecureRandom();

	private final JsonObject seed;
	private final List<AppVersion> versions;
	private final Map<String, String> tokens = new HashMap<>();
	/** Seed tables kept as JSON objects (carousel, patients, remarks...), keyed by table name. */
	private final Map<String, List<JsonObject>> tables = new HashMap<>();
	private final Path uploadDir;
	private int uploadCounter;

	private Store(JsonObject seed) {
		this.seed = seed;
		this.versions = list(seed, "versions", AppVersion.class);
		try {
			this.uploadDir = Files.createTempDirectory("backend-upload");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The areas whose seed files /backend/seed-<area>.json add rows to the tables of /backend/seed.json. */
	static final String[] AREAS = { "account", "home", "patients", "cases", "drugs", "consult", "calls", "wallet", "knowledge" };

	/** Loads the store from the class-path seed files: /backend/seed.json and each area's. */
	public static Store load() {
		JsonObject seed = read(SEED_RESOURCE);
		for (String area : AREAS) {
			JsonObject more = read("/backend/seed-" + area + ".json");
			for (String key : more == null ? Collections.<String>emptySet() : more.keySet()) {
				if (seed.has(key)) {
					seed.getAsJsonArray(key).addAll(more.getAsJsonArray(key));
				} else {
					seed.add(key, more.get(key));
				}
			}
		}
		return new Store(seed);
	}

	private static JsonObject read(String resource) {
		InputStream in = Store.class.getResourceAsStream(resource);
		if (in == null) {
			return null;
		}
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Loads the store from seed JSON text. */
	public static Store load(Reader seedJson) {
		return new Store(JsonParser.parseReader(seedJson).getAsJsonObject());
	}

	/** Reads the seed's array under key into beans of the given class (empty when absent). */
	public static <T> List<T> list(JsonObject seed, String key, Class<T> type) {
		JsonElement element = seed.get(key);
		if (element == null || element.isJsonNull()) {
			return new ArrayList<>();
		}
		List<T> items = GSON.fromJson(element, TypeToken.getParameterized(List.class, type).getType());
		return new ArrayList<>(items);
	}

	/** The raw seed, for parts that have no typed accessor yet. */
	public JsonObject seed() {
		return seed;
	}

	// ---- doctors ----

	/** The doctor (a row of the "doctors" table) of that id, or null. */
	public JsonObject doctorById(String id) {
		return find("doctors", id);
	}

	/** The doctor whose username is login, else the one whose mobile is login, else null. */
	public synchronized JsonObject doctorByLogin(String login) {
		if (isEmpty(login)) {
			return null;
		}
		for (String key : new String[] { "username", "mobile" }) {
			for (JsonObject d : table("doctors")) {
				if (login.equals(str(d, key))) {
					return d;
				}
			}
		}
		return null;
	}

	/** Whether md5Hex is the doctor's password digest (case-insensitive). */
	public static boolean passwordMatches(JsonObject d, String md5Hex) {
		return d != null && !isEmpty(str(d, "password")) && !isEmpty(md5Hex) && str(d, "password").equalsIgnoreCase(md5Hex.trim());
	}

		// ---- tokens ----

	/** Issues a fresh random token for uid; earlier tokens stay valid until revoked. */
	public synchronized String issueToken(String uid) {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		String token = HexFormat.of().formatHex(bytes);
		tokens.put(token, uid);
		return token;
	}

	/** The uid the token was issued to, or null when the token is empty or unknown. */
	public synchronized String uidForToken(String token) {
		if (isEmpty(token)) {
			return null;
		}
		return tokens.get(token);
	}

	public synchronized void revokeToken(String token) {
		if (token != null) {
			tokens.remove(token);
		}
	}

	// ---- tables ----

	/** The rows of a seed table (created empty when the seed has none); the list is the store's own. */
	public synchronized List<JsonObject> table(String name) {
		return tables.computeIfAbsent(name, k -> list(seed, k, JsonObject.class));
	}

	/** The row of the table whose "id" is id, or null. */
	public synchronized JsonObject find(String table, String id) {
		for (JsonObject row : table(table)) {
			if (!isEmpty(id) && id.equals(str(row, "id"))) {
				return row;
			}
		}
		return null;
	}

	/** The doctor's remark name for the patient, or null. */
	public synchronized String remark(String doctorId, String patientId) {
		for (JsonObject row : table("remarks")) {
			if (str(row, "doctor_id").equals(nz(doctorId)) && str(row, "patient_id").equals(nz(patientId))) {
				return str(row, "remark");
			}
		}
		return null;
	}

	/** A row's value as text: "" for a missing or null key. */
	public static String str(JsonObject row, String key) {
		JsonElement e = row.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	// ---- app versions ----

	/** The newest version for appType (versions without app_type match any); null when none. */
	public synchronized AppVersion newestVersion(String appType) {
		return versions.stream()
				.filter(v -> isEmpty(appType) || v.app_type == null || v.app_type.equals(appType))
				.max(Comparator.comparingInt(v -> v.version_code))
				.orElse(null);
	}

	// ---- uploaded files ----

	public Path uploadDir() {
		return uploadDir;
	}

	/** Saves an uploaded file under a fresh name (keeping the extension) and returns that name. */
	public String saveUpload(String originalName, byte[] data) throws IOException {
		String ext = "";
		if (originalName != null) {
			String base = originalName.substring(Math.max(originalName.lastIndexOf('/'), originalName.lastIndexOf('\\')) + 1);
			int dot = base.lastIndexOf('.');
			if (dot >= 0 && base.length() - dot <= 10 && base.substring(dot + 1).matches("[A-Za-z0-9]+")) {
				ext = base.substring(dot).toLowerCase();
			}
		}
		int n;
		synchronized (this) {
			n = ++uploadCounter;
		}
		String name = "u" + System.currentTimeMillis() + "_" + n + ext;
		Files.write(uploadDir.resolve(name), data);
		return name;
	}

	/** The saved upload of that name, or null when the name is unsafe or nothing is stored under it. */
	public Path uploadedFile(String name) {
		if (isEmpty(name) || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
			return null;
		}
		Path p = uploadDir.resolve(name);
		return Files.isRegularFile(p) ? p : null;
	}

	/** An absolute URL for a stored file name: "" for none, absolute URLs as they are. */
	public static String fileUrl(String name) {
		if (isEmpty(name)) {
			return "";
		}
		if (name.startsWith("http://") || name.startsWith("https://")) {
			return name;
		}
		return PUBLIC_BASE + UPLOAD_PATH + name;
	}

	/** Deletes the upload folder and what it holds. */
	void deleteUploads() {
		try (Stream<Path> files = Files.walk(uploadDir)) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			// best effort: it is a temp folder
		}
	}

	// ---- helpers ----

	/** Lower-case MD5 hex of the UTF-8 text. */
	public static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return HexFormat.of().formatHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** s as a whole number, or def when it is none. */
	public static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** Page index (0-based) of the rows, 10 a page. */
	public static <T> List<T> page(List<T> rows, int index) {
		int from = Math.min(rows.size(), Math.max(0, index) * 10);
		return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + 10)));
	}

	/** The days from today until the date (yyyy-MM-dd, a time may follow); 0 once it has come, or when there is none. */
	public static long daysUntil(String date) {
		return date.length() < 10 ? 0 : Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(date.substring(0, 10))));
	}

	/** The time now as yyyy-MM-dd HH:mm:ss. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/** s, or "" for null. */
	public static String nz(String s) {
		return s == null ? "" : s;
	}
}

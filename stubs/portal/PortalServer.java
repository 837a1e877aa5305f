// Stand-in for the app's portal server (sdk.host.example), for tests and the start command: serves the API, images and APKs from portal-data.json.
package portal;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class PortalServer {
	private static final String API = "/html/app/jiekou/index.php";
	private static final int PAGE = 8;
	private static final int APK_LEN = 256 * 1024;
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	/** One line per request: "METHOD path?query", plus " Range=<value>" when a Range header came. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer http;
	private final ExecutorService pool;
	private final JSONObject data;
	private final List<JSONObject> games, gifts, store, tasks, asks = new ArrayList<>();
	private final JSONObject users;
	private final Map<String, Integer> counters = new HashMap<>();

	public static PortalServer start(int port) throws IOException {
		return new PortalServer(port);
	}

	private PortalServer(int port) throws IOException {
		try (InputStream in = PortalServer.class.getResourceAsStream("portal-data.json")) {
			if (in == null) throw new IOException("portal-data.json not on the classpath");
			data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
			games = list(data.getJSONArray("games"));
			gifts = list(data.getJSONArray("gifts"));
			store = list(data.getJSONArray("store"));
			tasks = list(data.getJSONArray("tasks"));
			users = data.getJSONObject("users");
			placeServers(list(data.getJSONArray("servers")));
		} catch (JSONException e) {
			throw new IOException("bad portal-data.json", e);
		}
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "portal");
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		PortalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("portal stand-in listening on 127.0.0.1:" + s.port());
		Thread.currentThread().join();
	}

	// ---- dispatch ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
			String range = ex.getRequestHeaders().getFirst("Range");
			log.add(method + " " + path + (query != null ? "?" + ex.getRequestURI().getQuery() : "") + (range != null ? " Range=" + range : ""));
			boolean get = method.equals("GET") || method.equals("HEAD");
			if (path.equals(API) && (get || method.equals("POST"))) {
				Map<String, String> q = params(query);
				String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
				JSONObject in;
				try {
					in = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
				} catch (JSONException e) {
					in = new JSONObject();
				}
				String answer = "App".equals(q.get("m")) ? api(q.get("a"), in) : null;
				if (answer == null) send(ex, 404, "not found", "text/plain");
				else send(ex, 200, answer, "text/html; charset=utf-8");
			} else if (get && path.endsWith(".png")) {
				send(ex, 200, png(path.hashCode()), "image/png");
			} else if (get && path.endsWith(".apk")) {
				apk(ex, method.equals("HEAD"), range);
			} else {
				send(ex, 404, "not found", "text/plain");
			}
		} catch (IOException | InterruptedException e) {
			// client went away (e.g. a paused download) or the server stops
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, String.valueOf(e), "text/plain");
			} catch (Exception ignored) {
				// headers already sent
			}
		} finally {
			ex.close();
		}
	}

	/** Answers an API action with a JSON text ("null" = nothing), or null for an unknown action (404). */
	private synchronized String api(String action, JSONObject in) throws Exception {
		if (action == null) return null;
		String username = in.optString("username");
		JSONObject user = user(username);
		switch (action) {
		case "getVersions": {
			JSONObject box = data.getJSONObject("box");
			int have;
			try {
				have = Integer.parseInt(in.optString("versions").trim());
			} catch (NumberFormatException e) {
				have = 0;
			}
			return out(box.optInt("versioncode") > have ? pick(box, "version", "url", "old_size", "new_size", "description") : null);
		}
		case "index":
			return out(map(list(data.getJSONArray("carousel")), c -> pick(c, "imageurl", "gameid")));
		case "gameList": {
			int lanmu = in.optInt("lanmu");
			List<JSONObject> col = new ArrayList<>();
			for (JSONObject g : games) if (contains(g.optJSONArray("lanmu"), lanmu)) col.add(g);
			return out(page(col, in, this::gameItem));
		}
		case "tgameList": {
			int typeid = in.optInt("typeid");
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject g : games) if (g.optInt("typeid") == typeid) found.add(g);
			String key = in.optInt("ltype", 1) == 1 ? "count" : "gameid";
			found.sort(Comparator.comparingInt((JSONObject g) -> g.optInt(key)).reversed());
			return out(page(found, in, this::gameItem));
		}
		case "typeList":
			return out(map(list(data.getJSONArray("categories")), c -> pick(c, "typeid", "typename", "image")));
		case "gameDetail": {
			JSONObject g = find(games, "gameid", in.optInt("id"));
			return out(g == null ? null : pick(g, "gameid", "name", "type", "size", "versions", "description", "image",
					"jietu1", "jietu2", "jietu3", "jietu4", "androidurl", "baoming", "count"));
		}
		case "getKeyGame":
			return out(map(named(in.optString("name")), g -> obj("a", g.optString("name"))));
		case "getFindGame":
			return out(map(named(in.optString("name")), this::gameItem));
		case "serverList":
			return serverList().toString();
		case "giftList":
			return out(map(gifts, g -> giftItem(g, username)));
		case "giftDetail": {
			JSONObject g = find(gifts, "infoid", in.optInt("infoid"));
			if (g == null) return "null";
			JSONObject game = find(games, "gameid", g.optInt("gameid"));
			JSONObject d = giftItem(g, username);
			d.put("gameid", g.optInt("gameid")).put("endtime", g.optLong("endtime"))
					.put("androidurl", game == null ? "" : game.optString("androidurl"))
					.put("baoming", game == null ? "" : game.optString("baoming"));
			return out(d);
		}
		case "querygiftBYname": {
			JSONObject g = find(gifts, "infoid", in.optInt("infoid"));
			if (g == null || user == null) return out(obj("msg", null, "code", null));
			String held = heldCode(g, username);
			if (held != null) return out(obj("msg", "1", "code", held));
			String code = handOut(g, username);
			return out(code == null ? obj("msg", null, "code", null) : obj("msg", "0", "code", code));
		}
		case "amoyGift": {
			JSONObject g = find(gifts, "infoid", in.optInt("infoid"));
			JSONArray given = g == null ? null : g.getJSONArray("given");
			return out(given == null || given.length() == 0 ? null : obj("a", given.getJSONObject(0).optString("code")));
		}
		case "setLibao": {
			JSONObject g = find(gifts, "infoid", in.optInt("infoid"));
			String code = g == null ? null : handOut(g, "");
			return out(code == null ? null : obj("a", code));
		}
		case "reg": {
			String password = in.optString("password");
			if (username.isEmpty() || password.isEmpty() || user != null) return out(obj("a", 0));
			users.put(username, obj("password", password, "jifen", 0, "tasks", new JSONArray(),
					"jflog", new JSONArray(), "dhlog", new JSONArray()));
			return out(obj("a", 1));
		}
		case "login":
			return out(user == null || !user.optString("password").equals(in.optString("password")) ? null
					: obj("username", username, "jifen", user.optInt("jifen")));
		case "updatePwd": {
			String newpwd = in.optString("newpwd");
			if (user == null || newpwd.isEmpty() || !user.optString("password").equals(in.optString("oldpwd"))) return out(obj("a", 0));
			user.put("password", newpwd);
			return out(obj("a", 1));
		}
		case "jfcount":
			return out(user == null ? null : obj("a", user.optInt("jifen")));
		case "jflog":
			return out(user == null ? null : page(newestFirst(user.getJSONArray("jflog")), in, r -> pick(r, "create_time", "jifen", "beizhu")));
		case "dhlog":
			return out(user == null ? null : map(newestFirst(user.getJSONArray("dhlog")), r -> pick(r, "title", "code", "jifen", "create_time")));
		case "jfList":
			return out(page(store, in, s -> obj("infoid", s.optInt("infoid"), "jifen", s.optInt("jifen"), "type", s.optInt("type"),
					"total", left(s), "title", s.optString("title"), "image", s.optString("image"))));
		case "rwList":
			return out(page(tasks, in, t -> pick(t, "taskid", "jifen", "title", "descrip")));
		case "setjfLibao":
			return out(exchange(in, user, false));
		case "setAddress":
			return out(exchange(in, user, true));
		case "setTask":
			return out(task(in, user));
		case "setAsk":
			asks.add(pick(in, "username", "title", "descrip", "type", "lianxi"));
			return out(obj("a", 1));
		case "downNum": {
			JSONObject g = find(games, "gameid", in.optInt("gameid"));
			if (g == null) return out(obj("a", 0));
			g.put("count", g.optInt("count") + 1);
			return out(obj("a", 1));
		}
		case "startLog":
			counters.merge("startLog", 1, Integer::sum);
			return out(obj("a", 1));
		case "setCount":
			counters.merge("setCount:" + in.optString("baoming"), 1, Integer::sum);
			return out(obj("a", 1));
		case "getMyGameList": {
			List<JSONObject> mine = new ArrayList<>();
			JSONArray ids = data.getJSONArray("mygames");
			for (int i = 0; i < ids.length(); i++) {
				JSONObject g = find(games, "gameid", ids.optInt(i));
				if (g != null) mine.add(g);
			}
			return out(map(mine, g -> pick(g, "gameid", "name", "image", "baoming")));
		}
		case "getUpdateInfo": {
			JSONArray apps = in.optJSONArray("apps");
			List<JSONObject> updates = new ArrayList<>();
			for (int i = 0; apps != null && i < apps.length(); i++) {
				JSONObject app = apps.optJSONObject(i);
				JSONObject g = app == null ? null : find(games, "baoming", app.optString("baoming"));
				if (g != null && g.optInt("versioncode") > app.optInt("versioncode")) updates.add(g);
			}
			return out(map(updates, g -> pick(g, "gameid", "name", "image", "baoming", "versions", "size", "androidurl")));
		}
		default:
			return null;
		}
	}

	// ---- points: store exchanges and tasks ----

	/** setjfLibao (virtual gifts, type 1) and setAddress (goods, type 2). */
	private JSONObject exchange(JSONObject in, JSONObject user, boolean goods) throws Exception {
		if (!signed(in)) return obj("a", 1);
		if (user == null) return obj("a", 2);
		JSONObject item = find(store, "infoid", in.optInt("infoid"));
		if (item == null) return obj("a", 4);
		if ((item.optInt("type") == 2) != goods) return obj("a", 6);
		String address = in.optString("address").trim(), contact = in.optString("contact").trim();
		if (goods && (address.isEmpty() || contact.isEmpty())) return obj("a", 6);
		if (left(item) < 1) return obj("a", 4);
		int cost = item.optInt("jifen");
		if (user.optInt("jifen") < cost) return obj("a", 3);
		String code = "";
		if (goods) item.put("total", item.optInt("total") - 1);
		else code = String.valueOf(item.getJSONArray("codes").remove(0));
		long now = System.currentTimeMillis() / 1000;
		user.put("jifen", user.optInt("jifen") - cost);
		user.getJSONArray("jflog").put(obj("create_time", now, "jifen", -cost, "beizhu", "兑换：" + item.optString("title")));
		user.getJSONArray("dhlog").put(obj("title", item.optString("title"), "code", code, "jifen", cost, "create_time", now,
				"address", address, "contact", contact));
		JSONObject r = obj("a", 0);
		return goods ? r : r.put("b", code);
	}

	private JSONObject task(JSONObject in, JSONObject user) throws Exception {
		if (!signed(in)) return obj("a", 1);
		if (user == null) return obj("a", 2);
		JSONObject t = find(tasks, "taskid", in.optInt("taskid"));
		if (t == null) return obj("a", 4);
		JSONArray done = user.getJSONArray("tasks");
		if (contains(done, t.optInt("taskid"))) return obj("a", 5);
		done.put(t.optInt("taskid"));
		user.put("jifen", user.optInt("jifen") + t.optInt("jifen"));
		user.getJSONArray("jflog").put(obj("create_time", System.currentTimeMillis() / 1000, "jifen", t.optInt("jifen"),
				"beizhu", "完成任务：" + t.optString("title")));
		return obj("a", 0);
	}

	/** sign = md5(username + time + appkey), time taken as a long. */
	private boolean signed(JSONObject in) throws Exception {
		String text = in.optString("username") + in.optLong("time") + data.optString("appkey");
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
		return hex.toString().equals(in.optString("sign"));
	}

	private int left(JSONObject item) {
		JSONArray codes = item.optJSONArray("codes");
		return codes != null ? codes.length() : item.optInt("total");
	}

	// ---- gifts ----

	private JSONObject giftItem(JSONObject g, String username) {
		JSONObject game = find(games, "gameid", g.optInt("gameid"));
		String held = username.isEmpty() ? null : heldCode(g, username);
		return obj("infoid", g.optInt("infoid"), "total", g.optJSONArray("codes").length(), "starttime", g.optLong("starttime"),
				"title", g.optString("title"), "content", g.optString("content"),
				"game_image", game == null ? "" : game.optString("image"), "usercode", held == null ? "0" : held);
	}

	private String heldCode(JSONObject g, String username) {
		JSONArray given = g.optJSONArray("given");
		for (int i = 0; i < given.length(); i++) {
			JSONObject e = given.optJSONObject(i);
			if (e.optString("user").equals(username)) return e.optString("code");
		}
		return null;
	}

	/** Hands the next free code of a gift to a user ("" = anonymous); null when none is left. */
	private String handOut(JSONObject g, String username) throws JSONException {
		JSONArray codes = g.getJSONArray("codes");
		if (codes.length() == 0) return null;
		String code = String.valueOf(codes.remove(0));
		g.getJSONArray("given").put(obj("user", username, "code", code));
		return code;
	}

	// ---- open servers ----

	/** Turns each server's relative opening ("day" -1/0/1.. with "time" HH:mm; day 0 uses "frac") into "at" millis. */
	private static void placeServers(List<JSONObject> servers) throws JSONException {
		long now = System.currentTimeMillis(), today = midnight(0), tomorrow = midnight(1);
		for (JSONObject s : servers) {
			int day = s.optInt("day");
			long at;
			if (day == 0) {
				// frac > 0: that share of the way from now to midnight; frac < 0: that share back towards 00:00 today
				double f = s.optDouble("frac", 0.5);
				at = now + (long) ((f >= 0 ? tomorrow - now : now - today) * f);
			} else {
				String[] hm = s.optString("time", "10:00").split(":");
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(midnight(day));
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
				c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
				at = c.getTimeInMillis();
			}
			s.put("at", at);
		}
	}

	private static long midnight(int daysAhead) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, daysAhead);
		return c.getTimeInMillis();
	}

	/** d1 = opening later today, d2 = opening after today, d3 = already open (latest first). */
	private JSONObject serverList() throws JSONException {
		long now = System.currentTimeMillis(), tomorrow = midnight(1);
		List<JSONObject> servers = list(data.getJSONArray("servers"));
		servers.sort(Comparator.comparingLong(s -> s.optLong("at")));
		JSONArray d1 = new JSONArray(), d2 = new JSONArray(), d3 = new JSONArray();
		SimpleDateFormat fmt = new SimpleDateFormat("MM-dd HH:mm");
		for (JSONObject s : servers) {
			long at = s.optLong("at");
			JSONObject g = find(games, "gameid", s.optInt("gameid"));
			if (g == null) continue;
			JSONObject m = obj("gameid", g.optInt("gameid"), "game_name", g.optString("name"), "game_image", g.optString("image"),
					"server_name", s.optString("server_name"), "server_time", fmt.format(new Date(at)),
					"daojishi", at <= now ? "" : countdown(at - now), "androidurl", g.optString("androidurl"), "baoming", g.optString("baoming"));
			if (at <= now) d3.put(m);
			else (at < tomorrow ? d1 : d2).put(m);
		}
		JSONArray open = new JSONArray();
		for (int i = d3.length() - 1; i >= 0; i--) open.put(d3.get(i));
		return obj("d1", d1, "d2", d2, "d3", open);
	}

	private static String countdown(long millis) {
		long minutes = millis / 60000, days = minutes / 1440, hours = minutes / 60 % 24;
		return (days > 0 ? days + "天" : "") + (days > 0 || hours > 0 ? hours + "小时" : "") + minutes % 60 + "分";
	}

	// ---- games ----

	private JSONObject gameItem(JSONObject g) {
		return pick(g, "gameid", "name", "type", "size", "desc", "image", "androidurl", "baoming", "count");
	}

	private List<JSONObject> named(String part) {
		List<JSONObject> found = new ArrayList<>();
		if (part.trim().isEmpty()) return found;
		for (JSONObject g : games) if (g.optString("name").contains(part.trim())) found.add(g);
		return found;
	}

	private JSONObject user(String name) {
		return name.isEmpty() ? null : users.optJSONObject(name);
	}

	// ---- files ----

	/** 256 KB of bytes (i % 251), honouring "Range: bytes=N-", sent in 8 KB chunks ~15 ms apart. */
	private void apk(HttpExchange ex, boolean head, String range) throws IOException, InterruptedException {
		Headers h = ex.getResponseHeaders();
		h.set("Content-Type", "application/vnd.android.package-archive");
		h.set("Accept-Ranges", "bytes");
		if (head) {
			h.set("Content-Length", String.valueOf(APK_LEN));
			ex.sendResponseHeaders(200, -1);
			return;
		}
		long from = 0, to = APK_LEN - 1;
		int status = 200;
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m != null && m.matches()) {
			from = Long.parseLong(m.group(1));
			if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
			if (from >= APK_LEN || from > to) {
				h.set("Content-Range", "bytes */" + APK_LEN);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			status = 206;
			h.set("Content-Range", "bytes " + from + "-" + to + "/" + APK_LEN);
		}
		ex.sendResponseHeaders(status, to - from + 1);
		OutputStream out = ex.getResponseBody();
		byte[] buf = new byte[8192];
		for (long pos = from; pos <= to; ) {
			int n = (int) Math.min(buf.length, to - pos + 1);
			for (int i = 0; i < n; i++) buf[i] = (byte) ((pos + i) % 251);
			out.write(buf, 0, n);
			out.flush();
			pos += n;
			if (pos <= to) Thread.sleep(15);
		}
		out.close();
	}

	/** A 48x48 solid-colour PNG (RGB, colour from the seed). */
	private static byte[] png(int seed) throws IOException {
		int size = 48, rgb = (seed & 0xFFFFFF) | 0x303030;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int p = y * (1 + size * 3) + 1 + x * 3;
				raw[p] = (byte) (rgb >> 16);
				raw[p + 1] = (byte) (rgb >> 8);
				raw[p + 2] = (byte) rgb;
			}
		}
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
			z.write(raw);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(size);
		d.writeInt(size);
		d.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB, deflate, no filter, no interlace
		chunk(png, "IHDR", ihdr.toByteArray());
		chunk(png, "IDAT", zipped.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] body) throws IOException {
		DataOutputStream d = new DataOutputStream(png);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		d.writeInt(body.length);
		d.write(t);
		d.write(body);
		d.writeInt((int) crc.getValue());
	}

	// ---- helpers ----

	private static void send(HttpExchange ex, int status, Object body, String type) throws IOException {
		byte[] bytes = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The answer text: "null" for nothing or an empty array. */
	private static String out(Object answer) {
		if (answer == null || answer instanceof JSONArray && ((JSONArray) answer).length() == 0) return "null";
		return answer.toString();
	}

	private static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				Object v = keysAndValues[i + 1];
				o.put((String) keysAndValues[i], v == null ? JSONObject.NULL : v);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	/** A copy of some keys of an object (missing keys are left out). */
	private static JSONObject pick(JSONObject from, String... keys) {
		JSONObject o = new JSONObject();
		try {
			for (String k : keys) if (from.has(k)) o.put(k, from.get(k));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	private static JSONArray page(List<JSONObject> all, JSONObject in, Function<JSONObject, JSONObject> view) {
		int page = Math.max(1, in.optInt("page", 1));
		int from = Math.min(all.size(), (page - 1) * PAGE);
		return map(all.subList(from, Math.min(all.size(), from + PAGE)), view);
	}

	private static JSONArray map(List<JSONObject> items, Function<JSONObject, JSONObject> view) {
		JSONArray a = new JSONArray();
		for (JSONObject o : items) a.put(view.apply(o));
		return a;
	}

	private static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}

	/** Log rows newest first (rows written in the same second: last written first). */
	private static List<JSONObject> newestFirst(JSONArray rows) {
		List<JSONObject> l = list(rows);
		Collections.reverse(l);
		l.sort(Comparator.comparingLong((JSONObject r) -> r.optLong("create_time")).reversed());
		return l;
	}

	private static JSONObject find(List<JSONObject> items, String key, Object value) {
		for (JSONObject o : items) {
			if (value instanceof Integer ? o.optInt(key) == (Integer) value : o.optString(key).equals(value)) return o;
		}
		return null;
	}

	private static boolean contains(JSONArray a, int value) {
		for (int i = 0; a != null && i < a.length(); i++) if (a.optInt(i) == value) return true;
		return false;
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> q = new HashMap<>();
		if (query == null) return q;
		for (String part : query.split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) q.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}
}

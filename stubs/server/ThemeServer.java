/*
 * ThemeServer: the server stand-in for the decoration center (com.ixrinix). The real web server
 * cannot be had, so this small program answers what the app asks of Setting.WebRoot: the
 * tools/*.aspx XML endpoints, theme/wallpaper/font/avatar files and the DIY page. The store lives
 * in memory, seeded from seed.txt beside this file; registering, logging in, messages, tasks, likes,
 * comments, favourites and downloads change it. Placeholder images are solid PNGs drawn here; the
 * font file is the machine's DejaVuSans.ttf. Paths match case-insensitively and "//" folds.
 * Run: java stubs/server/ThemeServer.java [port]   (default 8080, localhost only)
 * In-process: ThemeServer s = ThemeServer.start(0); s.port(); s.stop();
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ThemeServer implements HttpHandler {

	static final String SIGN_IN = "每日签到", MOOD = "心情记录";
	static final int INVITE_REWARD = 10;
	static final String XML = "text/xml; charset=utf-8", HTML = "text/html; charset=utf-8", APK = "application/vnd.android.package-archive";
	static final String[] PROFILE = {"NickName", "Sex", "BirthDay", "RegTime", "Email", "QQ",
			"CellPhoneNumber", "Signature", "Region", "WeiXin", "InviteCode", "Modou"};

	/** One record: field name to text. */
	@SuppressWarnings("serial")
	static class Row extends HashMap<String, String> {
		String s(String k) { String v = get(k); return v == null ? "" : v; }
		int n(String k) { try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return 0; } }
		long t() { try { return Long.parseLong(s("t")); } catch (NumberFormatException e) { return 0; } }
		Row with(String k, Object v) { put(k, String.valueOf(v)); return this; }
	}

	static Row row(Object... kv) {
		Row r = new Row();
		for (int i = 0; i < kv.length; i += 2) r.with((String) kv[i], kv[i + 1]);
		return r;
	}

	/** One request: query and body parameters (names case-insensitive), file parts, server root. */
	static class Req {
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		String root;
		String p(String k) { return p.get(k.toLowerCase(Locale.US)); }
		String s(String k) { String v = p(k); return v == null ? "" : v; }
		int i(String k, int def) { try { return Integer.parseInt(s(k).trim()); } catch (NumberFormatException e) { return def; } }
	}

	static class Reply {
		int code = 200; String type; byte[] data;
		Reply(int code, String type, byte[] data) { this.code = code; this.type = type; this.data = data; }
	}

	/** XML reply: every field goes out as a direct child of its parent, empty when there is nothing. */
	static class Xml {
		final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>");
		Xml f(String name, Object v) {
			sb.append('<').append(name).append('>').append(esc(v == null ? "" : v.toString())).append("</").append(name).append('>');
			return this;
		}
		Xml open(String t) { sb.append('<').append(t).append('>'); return this; }
		Xml close(String t) { sb.append("</").append(t).append('>'); return this; }
		Xml fields(Row r, String... names) {
			for (String k : names) f(k, r.s(k));
			return this;
		}
		Xml row(String tag, Row r, String... names) { return open(tag).fields(r, names).close(tag); }
		Reply done() { return new Reply(200, XML, sb.append("</root>").toString().getBytes(UTF_8)); }
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final Map<String, List<Row>> db = new HashMap<String, List<Row>>();
	private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	private final Set<String> guids = new HashSet<String>();
	private int nextId = 1000;

	private ThemeServer(int port, List<String> seed) throws IOException {
		load(seed);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
			public Thread newThread(Runnable r) { Thread t = new Thread(r, "ThemeServer"); t.setDaemon(true); return t; }
		});
		http.setExecutor(pool);
		http.createContext("/", this);
		http.start();
	}

	/** Starts the server on localhost; port 0 picks a free port. */
	public static ThemeServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		String path = System.getProperty("themeserver.seed", "stubs/server/seed.txt");
		List<String> seed;
		if (new File(path).exists()) {
			seed = Files.readAllLines(Paths.get(path), UTF_8);
		} else {
			InputStream in = ThemeServer.class.getResourceAsStream("seed.txt");
			if (in == null) throw new FileNotFoundException(path);
			seed = Arrays.asList(new String(readAll(in), UTF_8).split("\r?\n"));
		}
		return new ThemeServer(port, seed);
	}

	public int port() { return http.getAddress().getPort(); }

	public void stop() { http.stop(0); pool.shutdownNow(); }

	public static void main(String[] args) throws IOException {
		ThemeServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("ThemeServer on http://localhost:" + s.port() + "/");
	}

	// ---- store ----

	private void load(List<String> lines) {
		String[] head = null;
		long now = System.currentTimeMillis();
		for (String line : lines) {
			if (line.trim().isEmpty() || line.startsWith("#")) continue;
			String[] v = line.split("\\|", -1);
			if (line.startsWith("=")) { head = v; continue; }
			Row r = new Row();
			for (int i = 1; i < v.length && i < head.length; i++) r.put(head[i], v[i]);
			if (r.containsKey("ago")) r.with("t", now - Long.parseLong(r.remove("ago")) * 60000L);
			if (!r.containsKey("id")) r.with("id", nextId++);
			if (v[0].equals("user")) newUser(r);
			rows(v[0]).add(r);
		}
	}

	private List<Row> rows(String kind) {
		List<Row> l = db.get(kind);
		if (l == null) db.put(kind, l = new ArrayList<Row>());
		return l;
	}

	private Row newUser(Row u) {
		for (String k : PROFILE) if (!u.containsKey(k)) u.put(k, "");
		if (u.s("Sex").isEmpty()) u.put("Sex", "0");
		if (u.s("Modou").isEmpty()) u.put("Modou", "0");
		u.put("RegTime", date("yyyy-MM-dd", System.currentTimeMillis()));
		u.put("InviteCode", String.valueOf(100000 + Math.abs(u.s("UserName").hashCode() % 900000)));
		u.put("Invited", "1");
		return u;
	}

	private Row find(String kind, String field, String value) {
		if (value == null) return null;
		for (Row r : rows(kind)) if (r.s(field).equalsIgnoreCase(value)) return r;
		return null;
	}

	private Row user(String name) { return find("user", "UserName", name); }

	private boolean has(String kind, String a, String b) { return pair(kind, a, b) != null; }

	private Row pair(String kind, String a, String b) {
		String[] f = kind.equals("friend") ? new String[]{"UserName", "FriendName"} : new String[]{"UserName", "StyleId"};
		for (Row r : rows(kind)) if (r.s(f[0]).equalsIgnoreCase(a) && r.s(f[1]).equalsIgnoreCase(b)) return r;
		return null;
	}

	private int made(String user) {
		int n = 0;
		for (Row t : rows("theme")) if (t.s("UserName").equalsIgnoreCase(user)) n++;
		return n;
	}

	private String avatar(Req r, String user) {
		Row u = user(user);
		if (u == null) return "";
		return u.s("Head").isEmpty() ? r.root + "Resource/Head/" + u.s("UserName") + ".png" : u.s("Head");
	}

	private String nick(String user) { Row u = user(user); return u == null ? "" : u.s("NickName"); }

	private Row add(String kind, Row r) { rows(kind).add(r.with("id", nextId++).with("t", System.currentTimeMillis())); return r; }

	static String date(String pattern, long t) { return new SimpleDateFormat(pattern, Locale.US).format(new Date(t)); }

	static List<Row> newest(List<Row> l) {
		Collections.sort(l, new Comparator<Row>() {
			public int compare(Row a, Row b) { return a.t() != b.t() ? Long.compare(b.t(), a.t()) : Integer.compare(b.n("id"), a.n("id")); }
		});
		return l;
	}

	static List<Row> byNumber(List<Row> l, final String field) {
		Collections.sort(l, new Comparator<Row>() {
			public int compare(Row a, Row b) { return b.n(field) - a.n(field); }
		});
		return l;
	}

	static List<Row> page(List<Row> l, Req r, int defSize) {
		int size = r.i("pagesize", defSize), from = Math.max(0, r.i("page", 0)) * Math.max(size, 0);
		if (size <= 0) return l;
		from = Math.min(from, l.size());
		return l.subList(from, Math.min(l.size(), from + size));
	}

	// ---- HTTP ----

	public void handle(HttpExchange ex) throws IOException {
		Reply out;
		try {
			Req r = new Req();
			String host = ex.getRequestHeaders().getFirst("Host");
			r.root = "http://" + (host != null ? host : "localhost:" + port()) + "/";
			form(ex.getRequestURI().getRawQuery(), r);
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase(Locale.US).startsWith("multipart/")) multipart(body, ct, r);
			else form(new String(body, UTF_8), r);
			String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			synchronized (this) {
				out = route(path, path.toLowerCase(Locale.US), r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = new Reply(500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		}
		if (out == null) out = new Reply(404, "text/plain", "not found".getBytes(UTF_8));
		ex.getResponseHeaders().set("Content-Type", out.type);
		ex.sendResponseHeaders(out.code, out.data.length);
		OutputStream os = ex.getResponseBody();
		os.write(out.data);
		os.close();
	}

	static void form(String s, Req r) throws UnsupportedEncodingException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq <= 0) continue;
			r.p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8").toLowerCase(Locale.US), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
	}

	/** multipart/form-data: text parts become parameters, parts with a filename become files. */
	static void multipart(byte[] body, String ct, Req r) {
		String b = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").trim();
		String all = new String(body, ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(b))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), val = part.substring(h + 4);
			if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!m.find()) continue;
			byte[] bytes = val.getBytes(ISO_8859_1);
			if (head.contains("filename=")) r.files.put(m.group(1).toLowerCase(Locale.US), bytes);
			else r.p.put(m.group(1).toLowerCase(Locale.US), new String(bytes, UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
		in.close();
		return bo.toByteArray();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private Reply route(String path, String lp, Req r) throws IOException {
		String[] seg = path.substring(1).split("/");
		String[] ls = lp.substring(1).split("/");
		String last = seg[seg.length - 1], base = last.contains(".") ? last.substring(0, last.lastIndexOf('.')) : last;
		if (ls.length == 2 && ls[0].equals("tools") && ls[1].endsWith(".aspx")) return tool(ls[1].substring(0, ls[1].length() - 5), r);
		if (lp.equals("/themediy/mobileindex.aspx")) return diyPage(r);
		if (lp.equals("/themecenter/themewebdetail.aspx")) return webDetail(r);
		if (ls[0].equals("themediy") && ls.length == 3 && ls[1].equals("review")) return png(base, 240, 400);
		if (ls[0].equals("themefile") && ls.length >= 3) {
			Row t = find("theme", "package", seg[1]);
			if (t == null) return null;
			if (ls.length == 3 && ls[2].endsWith(".apk")) return bytes(APK, "theme package " + t.s("package"));
			if (ls.length == 4 && ls[2].equals("thumb")) return ls[3].startsWith("s_") ? png(t.s("package"), 120, 200) : png(t.s("package") + base, 240, 400);
			return null;
		}
		if (!ls[0].equals("resource") || ls.length < 3) return null;
		if (ls[1].equals("fonts")) {
			if (find("font", "FontName", base) == null && find("font", "FontName", base = base.replace('+', ' ')) == null) return null;
			if (ls[2].endsWith(".ttf")) return new Reply(200, "font/ttf", Files.readAllBytes(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf")));
			return png("font" + base, 200, 60);
		}
		if (ls[1].equals("head")) {
			Row u = user(base);
			if (u == null) return null;
			byte[] a = avatars.get(u.s("UserName"));
			return a != null ? new Reply(200, "image/png", a) : png("head" + base, 96, 96);
		}
		if (ls[1].equals("goods")) return find("goods", "ID", base) == null ? null : png("goods" + base, 96, 96);
		if (ls[1].equals("subject")) return find("subject", "id", base) == null ? null : png("subject" + base, 320, 160);
		if (ls[1].equals("appicon")) return find("app", "PackageName", base) == null ? null : png("app" + base, 72, 72);
		if (ls[1].equals("app")) return find("app", "PackageName", base) == null ? null : bytes(APK, "app " + base);
		if (ls[1].equals("download") && ls[2].endsWith(".apk")) return bytes(APK, "decoration center " + base);
		if (ls[1].equals("wallpapersubject") && ls[ls.length - 1].equals("preview.png")) {
			return find("subject", "dir", seg[2]) == null ? null : png("subject" + seg[2], 320, 160);
		}
		// Resource/<ParentDirName>/<DirName>/[small/hh_]<PhotoName>.jpg
		if (ls.length == 4 || (ls.length == 5 && ls[3].equals("small") && ls[4].startsWith("hh_"))) {
			String photo = ls.length == 5 ? base.substring(3) : base;
			for (Row w : rows("wall")) {
				if (w.s("ParentDirName").equalsIgnoreCase(seg[1]) && w.s("DirName").equalsIgnoreCase(seg[2]) && w.s("PhotoName").equalsIgnoreCase(photo)) {
					return ls.length == 5 ? png("wall" + photo, 120, 90) : png("wall" + photo, 640, 480);
				}
			}
		}
		return null;
	}

	static Reply bytes(String type, String text) { return new Reply(200, type, text.getBytes(UTF_8)); }

	/** A solid placeholder PNG, one light colour per item key. */
	static Reply png(String key, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((Math.abs(key.toLowerCase(Locale.US).hashCode()) % 360) / 360f, 0.35f, 0.95f);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bo);
		return new Reply(200, "image/png", bo.toByteArray());
	}

	// ---- tools/*.aspx ----

	private Reply tool(String name, Req r) {
		if (name.equals("functions")) return functions(r);
		if (name.equals("getthemelist") && r.i("pagesize", 0) == -1) return newThemeNotice();
		Xml x = new Xml();
		x.f("FingerPrint", r.s("FingerPrint"));
		Row u = user(r.p("UserName"));
		String me = r.s("UserName");
		if (name.equals("newlogin")) {
			String ok = u == null ? "3" : u.s("Password").equals(r.s("Password")) ? "ok" : "2";
			userFields(x.f("success", ok), ok.equals("ok") ? u : null, r);
		} else if (name.equals("registeruser")) {
			String ok = me.isEmpty() ? "0" : u != null ? "3" : "1";
			if (ok.equals("1")) u = newUser(add("user", row("UserName", me, "Password", r.s("Password"), "Email", r.s("Email"))));
			userFields(x.f("success", ok), ok.equals("1") ? u : null, r);
		} else if (name.equals("userverifypart3")) {
			if (r.s("PartID").isEmpty()) return null;
			u = find("user", "PartID", r.p("PartID"));
			if (u == null) u = newUser(add("user", row("UserName", "p" + Integer.toHexString(r.p("PartID").hashCode()), "PartID", r.p("PartID"), "Password", "")));
			String[][] map = {{"NickName", "NickName"}, {"Sex", "Sex"}, {"Signature", "Signature"}, {"Area", "Region"}, {"BirthDay", "BirthDay"},
					{"Email", "Email"}, {"QQ", "QQ"}, {"WeiXin", "WeiXin"}, {"CellPhoneNumber", "CellPhoneNumber"}, {"headPath", "Head"}};
			for (String[] m : map) if (r.p(m[0]) != null) u.put(m[1], r.p(m[0]));
			userFields(x.f("success", "ok"), u, r);
		} else if (name.equals("newfindpassword")) {
			x.f("success", u == null ? "3" : !u.s("Email").isEmpty() && u.s("Email").equalsIgnoreCase(r.s("Email")) ? "1" : "4");
		} else if (name.equals("newupdatepassword")) {
			String ok = u == null ? "4" : u.s("Password").equals(r.s("OldPassword")) ? "1" : "3";
			if (ok.equals("1")) u.put("Password", r.s("NewPassword"));
			x.f("success", ok);
		} else if (name.equals("updateuserinfo")) {
			if (u != null) {
				for (String k : new String[]{"NickName", "CellPhoneNumber", "Email", "WeiXin", "QQ", "Sex", "Signature", "BirthDay"}) {
					if (r.p(k) != null) u.put(k, r.p(k));
				}
				if (r.files.containsKey("dsdfsfs")) { avatars.put(u.s("UserName"), r.files.get("dsdfsfs")); u.put("Head", ""); }
			}
			x.f("success", u == null ? "3" : "ok").f("FilePath", avatar(r, me));
		} else if (name.equals("getusercount")) {
			x.f("Count", rows("user").size()).f("Invited", u == null ? "1" : u.s("Invited"));
		} else if (name.equals("getuserdetail")) {
			if (u == null) x = new Xml().f("FingerPrint", "");
			x.f("NickName", u == null ? "" : u.s("NickName")).f("Signature", u == null ? "" : u.s("Signature"))
					.f("Modou", u == null ? "0" : u.s("Modou")).f("MakedStyleCount", made(me)).f("FilePath", avatar(r, me))
					.f("IsFriend", has("friend", r.s("FromName"), me) ? "1" : "0");
		} else if (name.equals("setinvitation")) {
			Row owner = find("user", "InviteCode", r.s("Invitationcode").trim());
			boolean ok = u != null && owner != null && owner != u && u.s("Invited").equals("1");
			if (ok) {
				u.with("Invited", "0").with("Modou", u.n("Modou") + INVITE_REWARD);
				owner.with("Modou", owner.n("Modou") + INVITE_REWARD);
			}
			x.f("Status", ok ? "1" : "2").f("CurrentHeartNum", u == null ? "0" : u.s("Modou"));
		} else if (name.equals("getfriends")) {
			List<Row> l = new ArrayList<>();
			for (Row f : rows("friend")) if (f.s("UserName").equalsIgnoreCase(me) && user(f.s("FriendName")) != null) l.add(user(f.s("FriendName")));
			for (Row f : page(l, r, 20)) people(x, "Friend", f, r);
		} else if (name.equals("addfriends")) {
			String friend = r.p("FriendName") != null ? r.s("FriendName") : r.s("TalkerName");
			boolean ok = u != null && user(friend) != null && !friend.equalsIgnoreCase(me);
			if (ok && !has("friend", me, friend)) add("friend", row("UserName", u.s("UserName"), "FriendName", user(friend).s("UserName")));
			x.f("success", ok ? "1" : "3");
		} else if (name.equals("getthememaster")) {
			List<Row> l = new ArrayList<>();
			for (Row p : rows("user")) l.add(row("UserName", p.s("UserName"), "n", made(p.s("UserName"))));
			x.open("MasterList");
			for (Row p : page(byNumber(l, "n"), r, 10)) people(x, "Master", user(p.s("UserName")), r);
			x.close("MasterList");
		} else if (name.equals("getmessages")) {
			List<Row> l = new ArrayList<>();
			for (Row m : rows("msg")) if (m.s("TalkerName").equalsIgnoreCase(me)) l.add(m);
			for (Row m : page(newest(l), r, 20)) {
				x.open("Message").f("NickName", nick(m.s("UserName"))).f("UserName", m.s("UserName"))
						.f("CommentDate", date("MM/dd/yyyy HH:mm:ss", m.t())).f("FilePath", avatar(r, m.s("UserName")))
						.f("ContentText", m.s("ContentText")).close("Message");
			}
		} else if (name.equals("sendmesssage")) {
			boolean ok = u != null && user(r.p("TalkerName")) != null && !r.s("Message").isEmpty();
			if (ok) add("msg", row("UserName", u.s("UserName"), "TalkerName", user(r.p("TalkerName")).s("UserName"), "ContentText", r.s("Message")));
			x.f("success", ok ? "1" : "0");
		} else if (name.equals("getusertalkrecord")) {
			String other = r.s("TalkerName");
			List<Row> l = new ArrayList<>();
			for (Row m : rows("msg")) {
				if ((m.s("UserName").equalsIgnoreCase(me) && m.s("TalkerName").equalsIgnoreCase(other))
						|| (m.s("UserName").equalsIgnoreCase(other) && m.s("TalkerName").equalsIgnoreCase(me))) l.add(m);
			}
			for (Row m : page(newest(l), r, 10)) {
				x.open("Recently").f("CommentDate", date("yyyy-MM-dd HH:mm", m.t())).f("ContentText", m.s("ContentText"))
						.f("IsSelf", m.s("UserName").equalsIgnoreCase(me) ? "1" : "0").close("Recently");
			}
		} else if (name.equals("getuserrecently") || name.equals("signinrank")) {
			boolean rank = name.equals("signinrank");
			String today = date("yyyy-MM-dd", System.currentTimeMillis());
			boolean signed = false;
			List<Row> l = new ArrayList<>();
			for (Row a : rows("act")) {
				boolean sign = a.s("kind").equals("sign"), mine = a.s("UserName").equalsIgnoreCase(me);
				if (sign && mine && date("yyyy-MM-dd", a.t()).equals(today)) signed = true;
				if (rank ? sign : mine || has("friend", me, a.s("UserName"))) l.add(a);
			}
			if (rank) x.f("IsSignIn", signed ? "1" : "0");
			for (Row a : page(newest(l), r, 10)) {
				x.open("Recently").f("UserName", a.s("UserName")).f("NickName", nick(a.s("UserName")))
						.f("CommentDate", date("yyyy-MM-dd HH:mm:ss", a.t())).f("ContentText", a.s("ContentText"))
						.f("FilePath", avatar(r, a.s("UserName"))).close("Recently");
			}
		} else if (name.equals("addtask")) {
			String task = r.s("TaskName");
			try { if (task.contains("%")) task = URLDecoder.decode(task, "UTF-8"); } catch (Exception e) { }
			String kind = task.equals(SIGN_IN) ? "sign" : task.equals(MOOD) ? "mood" : "task";
			boolean ok = u != null && !guids.contains(r.s("Guid"));
			if (ok && kind.equals("sign")) {
				for (Row a : rows("act")) {
					if (a.s("kind").equals("sign") && a.s("UserName").equalsIgnoreCase(me)
							&& date("yyyy-MM-dd", a.t()).equals(date("yyyy-MM-dd", System.currentTimeMillis()))) ok = false;
				}
			}
			if (ok) {
				guids.add(r.s("Guid"));
				u.with("Modou", u.n("Modou") + r.i("Money", 0));
				add("act", row("UserName", u.s("UserName"), "kind", kind, "ContentText", r.s("TaskDesc")));
			}
			x.f("success", ok ? "ok" : "2");
		} else if (name.equals("getthemelist")) {
			themeList(x, r);
		} else if (name.equals("getthemedetail")) {
			Row t = find("theme", "id", r.p("id"));
			if (t == null) return null;
			x.fields(t, "title", "content", "package", "id", "UserName", "Keyword", "DownloadNum", "Attention", "PublishDate", "FileSize", "Modou");
			x.f("resource", apk(r, t)).f("NickName", nick(t.s("UserName"))).f("FilePath", avatar(r, t.s("UserName")))
					.f("IsFavorites", has("fav", me, t.s("id")) ? "1" : "0")
					.f("Status", has("buy", me, t.s("id")) ? "buy" : "");
		} else if (name.equals("getcommentlist")) {
			List<Row> l = new ArrayList<>();
			for (Row c : rows("comment")) if (c.s("theme").equals(r.s("id"))) l.add(c);
			x.f("count", l.size());
			for (Row c : page(newest(l), r, 9)) {
				x.open("comment").f("id", c.s("id")).f("UserName", c.s("UserName")).f("NickName", c.s("NickName"))
						.f("CommentDate", date("yyyy/MM/dd HH:mm:ss", c.t())).f("ContentText", c.s("ContentText"))
						.f("FilePath", avatar(r, c.s("UserName"))).close("comment");
			}
		} else if (name.equals("collectstyle") || name.equals("cancelcollectstyle")) {
			Row t = find("theme", "id", r.p("StyleId"));
			boolean ok = u != null && t != null;
			Row f = pair("fav", me, r.s("StyleId"));
			if (ok && name.equals("collectstyle") && f == null) add("fav", row("UserName", u.s("UserName"), "StyleId", t.s("id")));
			if (ok && name.equals("cancelcollectstyle") && f != null) rows("fav").remove(f);
			x.f("success", ok ? "1" : "0");
		} else if (name.equals("getthemesubjectlist") || name.equals("getwallpapersubjectlist")) {
			String style = name.equals("getthemesubjectlist") ? r.s("style").replace("more", "") : null;
			List<Row> l = new ArrayList<>();
			for (Row s : rows("subject")) {
				if (style == null ? !s.s("dir").isEmpty() : s.s("dir").isEmpty() && (style.isEmpty() || s.s("style").equalsIgnoreCase(style))) l.add(s);
			}
			for (Row s : page(l, r, 20)) {
				x.open("subject").f("title", s.s("title")).f("content", s.s("content")).f("key", s.s("key"));
				// dir stays absent for theme albums: the app opens a keyword search when dir is null.
				if (s.s("dir").isEmpty()) x.f("imgurl", r.root + "Resource/Subject/" + s.s("id") + ".png");
				else x.f("imgurl", r.root + "Resource/WallPaperSubject/" + s.s("dir") + "/preview.png").f("dir", s.s("dir"));
				x.close("subject");
			}
		} else if (name.equals("getwallpaperlist") || name.equals("getwallpapersubjectimagelist")) {
			String type = r.s("type"), dir = r.p("dir");
			List<Row> l = new ArrayList<>();
			for (Row w : rows("wall")) {
				boolean subj = w.s("ParentDirName").equals("WallPaperSubject");
				if (dir != null ? subj && w.s("DirName").equalsIgnoreCase(dir)
						: !subj && (type.isEmpty() || type.equals("new") || type.equals("hot") || type.startsWith(w.s("type")))) l.add(w);
			}
			Collections.reverse(l);
			if (type.equals("hot")) byNumber(l, "DownloadNum");
			x.f("count", l.size());
			for (Row w : page(l, r, 20)) x.row("wallpaper", w, "ParentDirName", "DirName", "PhotoName", "DownloadNum");
		} else if (name.equals("getfontlist")) {
			x.f("count", rows("font").size());
			for (Row f : page(rows("font"), r, 20)) x.row("font", f, "FontName");
		} else if (name.equals("getkeywordlist")) {
			for (Row k : page(rows("keyword"), r, 20)) x.row("keyword", k, "title");
		} else if (name.equals("getgoodslist")) {
			String sort = r.s("SortCode");
			List<Row> l = new ArrayList<>();
			for (Row g : rows("goods")) {
				boolean mine = false;
				for (Row e : rows("exch")) if (e.s("UserName").equalsIgnoreCase(me) && e.s("ID").equals(g.s("ID"))) mine = true;
				if (sort.equals("3") ? mine : sort.isEmpty() || g.s("SortCode").equals(sort)) l.add(g);
			}
			for (Row g : page(l, r, 10)) {
				x.open("Goods").f("ID", g.s("ID")).f("Name", g.s("Name")).f("PreviewFile", r.root + "Resource/Goods/" + g.s("ID") + ".png")
						.f("Memo", g.s("Memo")).f("RemainNum", g.s("RemainNum")).f("SaleNum", g.s("SaleNum")).f("Price", g.s("Price")).close("Goods");
			}
		} else if (name.equals("exchangegoods")) {
			Row g = find("goods", "ID", r.p("ID"));
			String ok = u == null || g == null ? "3" : g.n("RemainNum") <= 0 ? "4" : u.n("Modou") < g.n("Price") ? "2" : "1";
			if (ok.equals("1")) {
				u.with("Modou", u.n("Modou") - g.n("Price"));
				g.with("RemainNum", g.n("RemainNum") - 1).with("SaleNum", g.n("SaleNum") + 1);
				add("exch", row("UserName", u.s("UserName"), "ID", g.s("ID")));
			}
			x.f("success", ok);
		} else if (name.equals("getapplist")) {
			List<Row> l = new ArrayList<>();
			for (Row a : rows("app")) if (a.s("AppName").toLowerCase(Locale.US).contains(r.s("key").toLowerCase(Locale.US))) l.add(a);
			for (Row a : page(l, r, 20)) {
				x.open("App").fields(a, "PackageName", "AppName", "Summary", "Modou", "VerCode", "FileSize", "DownCount")
						.f("IconURL", r.root + "Resource/AppIcon/" + a.s("PackageName") + ".png")
						.f("DownURL", r.root + "Resource/App/" + a.s("PackageName") + ".apk").close("App");
			}
		} else if (name.equals("checkversion")) {
			Row v = find("version", "app", r.p("app"));
			x.f("Version", v == null ? "0" : v.s("Version"));
		} else {
			return null;
		}
		return x.done();
	}

	/** The fields NewLogin (and RegisterUser, UserVerifyPart3) carry; all empty without a user. */
	private void userFields(Xml x, Row u, Req r) {
		x.f("UserName", u == null ? "" : u.s("UserName"));
		for (String k : PROFILE) x.f(k, u == null ? "" : u.s(k));
		x.f("MakedStyleCount", u == null ? "0" : made(u.s("UserName"))).f("FilePath", u == null ? "" : avatar(r, u.s("UserName")));
	}

	private void people(Xml x, String tag, Row p, Req r) {
		x.open(tag).f("NickName", p.s("NickName")).f("UserName", p.s("UserName")).f("MakedThemeCount", made(p.s("UserName")))
				.f("FilePath", avatar(r, p.s("UserName"))).f("Signature", p.s("Signature")).close(tag);
	}

	private String apk(Req r, Row t) { return r.root + "ThemeFile/" + t.s("package") + "/" + t.s("package") + ".apk"; }

	private void themeList(Xml x, Req r) {
		String type = r.s("type"), style = r.s("style"), color = r.s("color"), key = r.s("key").toLowerCase(Locale.US), me = r.s("UserName");
		List<Row> l = new ArrayList<>();
		for (Row t : rows("theme")) {
			String id = t.s("id"), flags = t.s("flags");
			if ((style.equals("windows") || style.equals("android")) && !t.s("style").equals(style)) continue;
			if (!color.isEmpty() && !Arrays.asList(t.s("color").split(",")).contains(color)) continue;
			if (!key.isEmpty() && !(t.s("title") + " " + t.s("Keyword") + " " + t.s("content")).toLowerCase(Locale.US).contains(key)) continue;
			boolean in = type.isEmpty() || type.equals("new") || type.equals("hot") || type.equals("all")
					|| (type.equals("best") && flags.contains("b")) || (type.equals("diy") && flags.contains("d"))
					|| (type.equals("self") && t.s("UserName").equalsIgnoreCase(me)) || (type.equals("save") && has("fav", me, id))
					|| (type.equals("buy") && has("buy", me, id)) || (type.equals("friends") && has("friend", me, t.s("UserName")))
					|| type.equals(t.s("type"));
			if (in) l.add(t);
		}
		Collections.reverse(l);
		if (type.equals("hot")) byNumber(l, "DownloadNum");
		x.f("count", l.size());
		for (Row t : page(l, r, 20)) {
			x.open("theme").f("title", t.s("title")).f("package", t.s("package")).f("id", t.s("id")).f("resource", apk(r, t)).close("theme");
		}
	}

	/** NotifyService's new-theme poll (pagesize=-1): the newest theme as a title command. */
	private Reply newThemeNotice() {
		Row t = rows("theme").get(rows("theme").size() - 1);
		String cmd = "cmd:getthemeinfo:" + t.s("title") + "^" + t.s("content") + "^" + t.s("package") + "^" + t.s("id");
		return bytes(HTML, "<title>" + esc(cmd) + "</title>");
	}

	private Reply functions(Req r) {
		String f = r.s("function"), p1 = r.s("para1");
		Row t = find("theme", "id", p1);
		String result;
		if (f.equals("AddThemeSurpportNum") && t != null) {
			result = String.valueOf(Math.max(0, t.n("Attention") + (r.i("para2", 1) < 0 ? -1 : 1)));
			t.put("Attention", result);
		} else if (f.equals("AddThemeComment") && t != null && !r.s("para3").isEmpty()) {
			Row u = user(r.p("para4"));
			add("comment", row("theme", p1, "UserName", u == null ? "" : u.s("UserName"))
					.with("NickName", r.s("para2")).with("ContentText", r.s("para3")));
			if (u != null) add("act", row("UserName", u.s("UserName"), "kind", "comment", "ContentText", r.s("para3")));
			int n = 0;
			for (Row c : rows("comment")) if (c.s("theme").equals(p1)) n++;
			result = String.valueOf(n);
		} else if (f.equals("BuyTheme") && t != null && user(r.p("para2")) != null) {
			Row u = user(r.p("para2"));
			boolean owned = has("buy", u.s("UserName"), p1);
			if (!owned && u.n("Modou") >= t.n("Modou")) {
				u.with("Modou", u.n("Modou") - t.n("Modou"));
				add("buy", row("UserName", u.s("UserName"), "StyleId", p1));
				owned = true;
			}
			result = owned ? u.s("Modou") : "-1";
		} else if (f.equals("AddThemeDownloadNum") && t != null) {
			result = String.valueOf(t.n("DownloadNum") + 1);
			t.put("DownloadNum", result);
		} else if (f.equals("AddWallDownloadNum")) {
			result = null;
			for (Row w : rows("wall")) {
				if (w.s("DirName").equalsIgnoreCase(p1) && w.s("PhotoName").equalsIgnoreCase(r.s("para2"))
						&& (r.s("para3").isEmpty() || w.s("ParentDirName").equalsIgnoreCase(r.s("para3")))) {
					w.put("DownloadNum", result = String.valueOf(w.n("DownloadNum") + 1));
				}
			}
			if (result == null) return null;
		} else {
			return null;
		}
		return new Reply(200, XML, ("<?xml version=\"1.0\" encoding=\"utf-8\"?><result>" + result + "</result>").getBytes(UTF_8));
	}

	// ---- web pages ----

	private Reply webDetail(Req r) {
		Row t = find("theme", "id", r.p("ThemeID"));
		if (t == null) return null;
		return bytes(HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(t.s("title"))
				+ "</title></head><body><h1>" + esc(t.s("title")) + "</h1><p>" + esc(t.s("content")) + "</p><img src=\"" + r.root
				+ "ThemeFile/" + esc(t.s("package")) + "/Thumb/01.jpg\"></body></html>");
	}

	/**
	 * The DIY editor. StyleDiy calls ShowIframe('n'), ShowreviewUrl(w,h) and reads j (icons), t
	 * (wallpaper), startmenuFlag and reviewUrl; "0" means that part is not chosen yet.
	 */
	private Reply diyPage(Req r) {
		StringBuilder walls = new StringBuilder();
		for (Row w : rows("wall")) {
			if (walls.length() > 0) walls.append(',');
			walls.append("'").append(w.s("PhotoName")).append("'");
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>DIY</title><style>button{margin:4px;padding:8px}</style></head><body>"
				+ (r.s("needlogin").equals("true") ? "<p id=\"login\">Log in to save your theme.</p>" : "")
				+ "<h3 id=\"title\">DIY</h3><div id=\"panel\"></div><p id=\"state\"></p><script>\n"
				+ "var j='0',t='0',startmenuFlag='" + (r.s("isAndroid").equals("false") ? "0" : "1") + "',reviewUrl='',other={};\n"
				+ "var parts={1:['Wallpaper',[" + walls + "]],2:['Icons',['round','square','flat']],8:['Start menu',['classic','tiles']]};\n"
				+ "function pick(n,v){if(n==1)t=v;else if(n==2)j=v;else if(n==8)startmenuFlag=v;else other[n]=v;reviewUrl='';state();}\n"
				+ "function state(){document.getElementById('state').textContent='wallpaper: '+t+', icons: '+j+', start menu: '+startmenuFlag;}\n"
				+ "function ShowIframe(n){n=parseInt(n);var p=parts[n]||['Part '+n,['light','dark','colour']],h='';\n"
				+ " if(n==5){h='<p>Your theme: wallpaper '+t+', icons '+j+'</p>';}\n"
				+ " else for(var i=0;i<p[1].length;i++)h+='<button onclick=\"pick('+n+',\\''+p[1][i]+'\\')\">'+p[1][i]+'</button>';\n"
				+ " document.getElementById('title').textContent=p[0];document.getElementById('panel').innerHTML=h;}\n"
				+ "function ShowreviewUrl(w,h){var k=t+'_'+j+'_'+startmenuFlag,s='_'+w+'x'+h+'.png';\n"
				+ " reviewUrl='" + r.root + "ThemeDIY/Review/'+k+'_1'+s+';" + r.root + "ThemeDIY/Review/'+k+'_2'+s;}\n"
				+ "ShowIframe('1');state();\n</script></body></html>";
		return bytes(HTML, html);
	}
}

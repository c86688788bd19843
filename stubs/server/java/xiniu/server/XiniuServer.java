/*
 * Answers each app API call from in-memory lists that the constructor fills from the data file.
 * Nothing is written back, so every start() reloads the file and loses all changes made through
 * the API, whereas a live backend keeps them.
 */
package xiniu.server;

/*
 * Stand-in for the app's backend API (the platform's server is not available here). JDK HttpServer + Gson.
 * Data lives in memory, seeded at start from a JSON data file (default stubs/server/data.json); the files it
 * serves are in the "files" folder next to that data file.
 *
 *   java ... xiniu.server.XiniuServer [port=18089] [dataFile=stubs/server/data.json]
 *   or in-process: XiniuServer.start(port, dataPath) / XiniuServer.stop()
 *
 * Routes
 *   /api/<call>         every RequestClient call, named like the method; parameters from the query string and,
 *                       for POST, the form body. "userId" (added by RequestClient) names the calling user.
 *   /files/<name>       lesson files and the APK, with Content-Length and Range (206) support
 *   /captcha/<uuid>.png captcha image made by getImgCode
 *   /img/<name>.png     plain one-colour cover picture (course, notice and share images)
 *   /share/<lessonId>   HTML page of a lesson (the shareUrl of getShareInfo)
 *
 * Answers: {"code":"1","msg":"success","data":...}; errors: code "0" (refused or bad input), "401" (no such
 * user / not logged in), "404" (no such call or record), with a message the app shows.
 *
 * Exam answer formats (also what commitSave stores and grades):
 *   qtype 1 single / 3 multiple choice: alterNative = the option texts joined by "@@" ("A@@B@@C");
 *     answer = one char per option, '1' chosen and '0' not, e.g. "0100". Right when the chosen options equal the key's.
 *   qtype 2 fill-in: alterNative = the number of blanks ("2"); answer = the blanks joined by "āǖōňúé".
 *     Right when every blank equals the key's blank (trimmed, case ignored).
 *   qtype 4 short answer: free text; not graded (correct 0, no points).
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class XiniuServer {
    public static final int DEFAULT_PORT = 18089;
    public static final String DEFAULT_DATA = "stubs/server/data.json";
    static final String BLANK = "āǖōňúé";
    static final String OPTION = "@@";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static HttpServer server;
    private static ExecutorService pool;
    /** The running instance (read by the app's tests, e.g. for the captcha text). */
    private static XiniuServer api;
    /** For tests: an /api/ call whose name and parameters ("call{key=value, ...}") contain this text waits until it is null. */
    public static volatile String hold;

    private final File filesDir;
    private final JsonObject version;
    private final List<JsonObject> users, jobs, teachers, courses, lessons = new ArrayList<>(), noticeTypes, notices, exams;
    private final List<JsonObject> studyRecords = new ArrayList<>(), creditRecords = new ArrayList<>();
    private final Map<String, Set<Integer>> likes = new HashMap<>(), collects = new HashMap<>(), reads = new HashMap<>();
    private final Map<String, ExamRecord> examRecords = new HashMap<>();
    private final Map<String, Code> captchas = new LinkedHashMap<>(), smsCodes = new HashMap<>(), phoneChecks = new HashMap<>();

    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Code {
        final String code;
        final long until;
        int tries;

        Code(String code, long validMillis) {
            this.code = code;
            this.until = System.currentTimeMillis() + validMillis;
        }

        boolean valid() {
            return System.currentTimeMillis() < until;
        }
    }

    static class ExamRecord {
        final Map<Integer, String> answers = new HashMap<>();
        long time;
        boolean finished;
        double score;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String data = args.length > 1 ? args[1] : DEFAULT_DATA;
        start(port, data);
        System.out.println("Xiniu API stand-in server: http://127.0.0.1:" + port + "/ (data " + data + "), Ctrl-C stops it");
    }

    public static synchronized void start(int port, String dataPath) throws IOException {
        stop();
        hold = null;
        System.setProperty("java.awt.headless", "true");
        api = new XiniuServer(new File(dataPath));
        // Bound to the loopback address only, so just clients on this machine, or behind a
        // forwarded port, can connect, unlike the platform's server, which the app reaches over
        // the network.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", api::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "xiniu-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    XiniuServer(File dataFile) throws IOException {
        JsonObject root;
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            root = new JsonParser().parse(in).getAsJsonObject();
        }
        filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        version = root.getAsJsonObject("version");
        users = list(root, "users");
        jobs = list(root, "jobs");
        teachers = list(root, "teachers");
        courses = list(root, "courses");
        noticeTypes = list(root, "noticeTypes");
        notices = list(root, "notices");
        exams = list(root, "exams");
        for (JsonObject c : courses) {
            for (JsonObject l : list(c, "lessons")) {
                l.addProperty("courseId", n(c, "sid"));
                if (!l.has("teacherId")) l.addProperty("teacherId", n(c, "teacherId"));
                lessons.add(l);
            }
        }
        for (JsonObject r : list(root, "studyRecords")) {
            addStudy(s(r, "userId"), lesson(n(r, "lessonId")), n(r, "seconds"), s(r, "time"));
        }
        for (JsonObject r : list(root, "likes")) mark(likes, s(r, "userId")).add(n(r, "lessonId"));
        for (JsonObject r : list(root, "collects")) mark(collects, s(r, "userId")).add(n(r, "lessonId"));
        for (JsonObject r : list(root, "examRecords")) {
            JsonArray answers = new JsonArray();
            for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("answers").entrySet()) {
                answers.add(obj("id", e.getKey(), "studentAnswer", e.getValue().getAsString()));
            }
            save(s(r, "userId"), exam(n(r, "examId")), r.get("time").getAsLong(), answers.toString(), n(r, "subType"));
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null ? ex.getRequestHeaders().getFirst("Host")
                    : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
            if (path.startsWith("/api/")) {
                Map<String, String> p = params(ex);
                while (hold != null && (path.substring(5) + p).contains(hold)) Thread.sleep(20);
                JsonObject answer = new JsonObject();
                try {
                    Object data;
                    synchronized (this) {
                        data = call(path.substring(5), p, base);
                    }
                    answer.addProperty("code", "1");
                    answer.addProperty("msg", "success");
                    answer.add("data", GSON.toJsonTree(data));
                } catch (Fail f) {
                    answer.addProperty("code", f.code);
                    answer.addProperty("msg", f.getMessage());
                } catch (NumberFormatException | IllegalStateException | com.google.gson.JsonParseException e) {
                    answer.addProperty("code", "0");
                    answer.addProperty("msg", "参数错误");
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                file(ex, path.substring(7));
            } else if (path.startsWith("/captcha/")) {
                Code c;
                synchronized (this) {
                    c = captchas.get(path.substring(9).replace(".png", ""));
                }
                if (c == null) send(ex, 404, "text/plain", "no such captcha".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/png", captcha(c.code));
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", cover(path.substring(5)));
            } else if (path.startsWith("/share/")) {
                share(ex, Integer.parseInt(path.substring(7)));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Fail f) {
            send(ex, 404, "text/plain", f.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equals(ex.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int r; (r = in.read(buf)) > 0; ) body.write(buf, 0, r);
            parse(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Serves a file of filesDir; "Range: bytes=N-" or "bytes=N-M" gives 206 with Content-Range. */
    private void file(HttpExchange ex, String name) throws IOException {
        File f = new File(filesDir, URLDecoder.decode(name, "UTF-8"));
        if (!f.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator) || !f.isFile()) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long size = f.length(), from = 0, to = size - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.startsWith("bytes=") && !range.contains(",");
        if (partial) {
            String[] r = range.substring(6).trim().split("-", 2);
            if (r[0].isEmpty()) {
                from = Math.max(0, size - Long.parseLong(r[1]));
            } else {
                from = Long.parseLong(r[0]);
                if (!r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1]));
            }
            if (from >= size || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        String lower = name.toLowerCase(Locale.ROOT);
        ex.getResponseHeaders().set("Content-Type", lower.endsWith(".pdf") ? "application/pdf" : lower.endsWith(".mp4") ? "video/mp4"
                : lower.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long length = to - from + 1;
        if ("HEAD".equals(ex.getRequestMethod()) || length == 0) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(partial ? 206 : 200, -1);
            return;
        }
        ex.sendResponseHeaders(partial ? 206 : 200, length);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            for (long left = length; left > 0; ) {
                int r = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (r < 0) break;
                out.write(buf, 0, r);
                left -= r;
            }
        }
    }

    private void share(HttpExchange ex, int lessonId) throws IOException {
        JsonObject l;
        synchronized (this) {
            l = lesson(lessonId);
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(s(l, "name")) + "</title></head><body><h2>"
                + esc(s(l, "name")) + "</h2><p>" + esc(s(l, "descriptions")) + "</p>" + s(l, "content") + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The code's digits drawn as seven-segment shapes (no fonts needed), with a few noise lines. */
    private static byte[] captcha(String code) throws IOException {
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEF3FA));
        g.fillRect(0, 0, 120, 44);
        for (int i = 0; i < code.length(); i++) {
            int seg = segments[code.charAt(i) - '0'], x = 10 + i * 27 + RANDOM.nextInt(4), y = 6 + RANDOM.nextInt(5);
            g.setColor(new Color(RANDOM.nextInt(120), RANDOM.nextInt(120), 60 + RANDOM.nextInt(120)));
            int[][] bars = {{x + 3, y, 14, 3}, {x + 17, y + 3, 3, 13}, {x + 17, y + 18, 3, 13}, {x + 3, y + 30, 14, 3},
                    {x, y + 18, 3, 13}, {x, y + 3, 3, 13}, {x + 3, y + 15, 14, 3}};
            for (int b = 0; b < 7; b++) if ((seg >> b & 1) == 1) g.fillRect(bars[b][0], bars[b][1], bars[b][2], bars[b][3]);
        }
        for (int i = 0; i < 5; i++) {
            g.setColor(new Color(RANDOM.nextInt(256), RANDOM.nextInt(256), RANDOM.nextInt(256)));
            g.drawLine(RANDOM.nextInt(120), RANDOM.nextInt(44), RANDOM.nextInt(120), RANDOM.nextInt(44));
        }
        g.dispose();
        return png(img);
    }

    private static byte[] cover(String name) throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xFF) / 255f, 0.35f, 0.9f));
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- API calls

    private Object call(String name, Map<String, String> p, String base) {
        switch (name) {
            case "appLogin": {
                String id = str(p, "xiniuId"), password = str(p, "password");
                for (JsonObject u : users) {
                    if ((s(u, "xiniuid").equals(id) || s(u, "phone").equals(id)) && !id.isEmpty() && s(u, "password").equals(password)) {
                        return profile(u);
                    }
                }
                throw new Fail("0", "账号或密码错误");
            }
            case "initPersonal":
                return profile(user(p));
            case "getImgCode": {
                if (captchas.size() > 500) captchas.remove(captchas.keySet().iterator().next());
                String uuid = UUID.randomUUID().toString(), code = String.format("%04d", RANDOM.nextInt(10000));
                captchas.put(uuid, new Code(code, 10 * 60_000));
                return obj("codeUrl", base + "captcha/" + uuid + ".png", "UUID", uuid);
            }
            case "sendCode": {
                String phone = str(p, "phone");
                if (p.containsKey("uuid")) { // password reset: captcha, then a registered phone
                    Code c = captchas.get(str(p, "uuid"));
                    if (c == null || !c.valid()) throw new Fail("0", "图形验证码已失效，请点击图片刷新");
                    if (!c.code.equalsIgnoreCase(str(p, "imgCode"))) throw new Fail("0", "图形验证码错误");
                    phone(phone);
                    if (find(users, "phone", phone) == null) throw new Fail("0", "该手机号未注册");
                    captchas.remove(str(p, "uuid"));
                } else { // phone change: the user's own phone or one no other account uses
                    JsonObject u = user(p), other = find(users, "phone", phone(phone));
                    if (other != null && other != u) throw new Fail("0", "该手机号已被其他账号使用");
                }
                String code = String.format("%06d", RANDOM.nextInt(1_000_000));
                smsCodes.put(phone, new Code(code, 5 * 60_000));
                // No text message goes out: the code is only printed here, and a tester copies it
                // from standard output into enterPsw, checkCode or replacePhone, where a live
                // backend texts it to the phone.
                System.out.println("[sms] to " + phone + ": verification code " + code + " (valid 5 minutes)");
                return null;
            }
            case "enterPsw": {
                String phone = str(p, "phone"), password = str(p, "password");
                JsonObject u = find(users, "phone", phone);
                if (u == null) throw new Fail("0", "该手机号未注册");
                if (password.length() < 6) throw new Fail("0", "密码至少6位");
                sms(phone, str(p, "smsCode"));
                u.addProperty("password", password);
                return null;
            }
            case "checkCode": {
                JsonObject u = user(p);
                if (!s(u, "phone").equals(str(p, "phone"))) throw new Fail("0", "手机号与当前账号不符");
                sms(str(p, "phone"), str(p, "smsCode"));
                phoneChecks.put(s(u, "userId"), new Code("", 10 * 60_000));
                return null;
            }
            case "replacePhone": {
                JsonObject u = user(p);
                Code checked = phoneChecks.get(s(u, "userId"));
                if (checked == null || !checked.valid()) throw new Fail("0", "请先验证原手机号");
                String phone = phone(str(p, "phone"));
                JsonObject other = find(users, "phone", phone);
                if (other != null && other != u) throw new Fail("0", "该手机号已被其他账号使用");
                sms(phone, str(p, "smsCode"));
                u.addProperty("phone", phone);
                phoneChecks.remove(s(u, "userId"));
                return null;
            }
            case "getStudyScoreDeatails": {
                JsonObject u = user(p);
                String from = date(str(p, "startDate")), to = date(str(p, "endDate")), year = LocalDateTime.now().format(TIME).substring(0, 4);
                if (!from.isEmpty() && !to.isEmpty() && from.compareTo(to) > 0) throw new Fail("0", "开始日期不能晚于结束日期");
                double yearCredit = 0;
                List<JsonObject> rows = new ArrayList<>();
                for (int i = creditRecords.size() - 1; i >= 0; i--) {
                    JsonObject c = creditRecords.get(i);
                    if (!s(c, "userId").equals(s(u, "userId"))) continue;
                    String day = s(c, "time").substring(0, 10);
                    if (day.startsWith(year)) yearCredit += d(c, "credits");
                    if ((from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                        JsonObject l = lesson(n(c, "lessonId"));
                        rows.add(obj("sid", n(c, "sid"), "name", s(l, "name"), "number", s(l, "number"), "time", s(c, "time"),
                                "teacherName", teacherName(l), "credithours", d(c, "credits")));
                    }
                }
                rows.sort(Comparator.comparing((JsonObject r) -> s(r, "time")).reversed());
                return obj("yearCredit", fmt(yearCredit), "dataList", page(rows, p));
            }
            case "getLearningList": {
                String year = str(p, "year"), month = str(p, "month");
                if (!year.matches("|\\d{4}") || !month.matches("|\\d{1,2}")) throw new Fail("0", "年份或月份无效");
                if (year.isEmpty() && !month.isEmpty()) throw new Fail("0", "请先选择年");
                String prefix = year + (month.isEmpty() ? "" : String.format("-%02d", Integer.parseInt(month)));
                List<JsonObject> rows = billboard(prefix);
                long active = rows.stream().filter(r -> n(r, "creditHours") > 0).count();
                return obj("study", active, "student", users.size(), "dataList", page(rows, p));
            }
            case "initStudyList":
                return page(billboard(""), p);
            case "initStudy": {
                JsonObject u = user(p);
                Set<Integer> read = mark(reads, s(u, "userId"));
                return obj("courseCount", postCourses(u).size(), "allCourseCount", courses.size(),
                        "msgCount", notices.stream().filter(x -> !read.contains(n(x, "sid"))).count());
            }
            case "initNoticeType":
                return noticeTypes.stream().map(t -> obj("sid", n(t, "sid"), "name", s(t, "name"))).collect(Collectors.toList());
            case "initNoticeList": {
                int type = num(p, "typeId", -1);
                JsonObject u = find(users, "userId", str(p, "userId"));
                Set<Integer> read = u == null ? new HashSet<>() : mark(reads, s(u, "userId"));
                List<JsonObject> rows = notices.stream().filter(x -> (type == -1 || n(x, "typeId") == type) && matches(x, str(p, "keyword")))
                        .sorted(Comparator.comparing((JsonObject x) -> s(x, "addTime")).reversed())
                        .map(x -> obj("sid", n(x, "sid"), "name", s(x, "name"), "descriptions", s(x, "descriptions"), "addTime", s(x, "addTime"),
                                "logoUrl", abs(base, s(x, "logoUrl")), "showNumber", n(x, "showNumber"), "isShow", read.contains(n(x, "sid")) ? 1 : 0))
                        .collect(Collectors.toList());
                return page(rows, p);
            }
            case "getNoticeDeatils": {
                JsonObject x = find(notices, "sid", num(p, "messageId", -1));
                if (x == null) throw new Fail("404", "公告不存在");
                x.addProperty("showNumber", n(x, "showNumber") + 1);
                JsonObject u = find(users, "userId", str(p, "userId"));
                if (u != null) mark(reads, s(u, "userId")).add(n(x, "sid"));
                return obj("name", s(x, "name"), "addTime", s(x, "addTime"), "showNumber", n(x, "showNumber"), "content", s(x, "content"));
            }
            case "initPostCurriculumList":
                return page(postCourses(user(p)).stream().filter(c -> matches(c, str(p, "keyword")))
                        .map(c -> courseRow(c, base)).collect(Collectors.toList()), p);
            case "getCurrClassDetails": {
                JsonObject c = find(courses, "sid", num(p, "courseId", -1));
                if (c == null) throw new Fail("404", "课程不存在");
                return page(lessons.stream().filter(l -> n(l, "courseId") == n(c, "sid") && matches(l, str(p, "keyword")))
                        .map(l -> lessonRow(l, base)).collect(Collectors.toList()), p);
            }
            case "getMyCollection": {
                List<Integer> ids = new ArrayList<>(mark(collects, s(user(p), "userId")));
                List<JsonObject> rows = new ArrayList<>();
                for (int i = ids.size() - 1; i >= 0; i--) {
                    JsonObject l = lesson(ids.get(i));
                    if (matches(l, str(p, "keyword"))) rows.add(lessonRow(l, base));
                }
                return page(rows, p);
            }
            case "getClassDetails": {
                String uid = s(user(p), "userId");
                JsonObject l = lesson(num(p, "lessonId", -1)), row = lessonRow(l, base);
                row.addProperty("content", s(l, "content"));
                row.addProperty("lessonTime", s(l, "lessonTime"));
                row.addProperty("fileurl", s(l, "fileurl").isEmpty() ? "" : abs(base, s(l, "fileurl")));
                row.addProperty("likes", mark(likes, uid).contains(n(l, "sid")) ? 1 : -1);
                row.addProperty("likesCount", likes.values().stream().filter(x -> x.contains(n(l, "sid"))).count());
                row.addProperty("collect", mark(collects, uid).contains(n(l, "sid")) ? 1 : -1);
                row.add("dataList", GSON.toJsonTree(lessons.stream().filter(x -> n(x, "courseId") == n(l, "courseId") && x != l)
                        .map(x -> lessonRow(x, base)).collect(Collectors.toList())));
                return row;
            }
            case "setZCollection": {
                String uid = s(user(p), "userId");
                int lessonId = n(lesson(num(p, "lessonId", -1)), "sid"), type = num(p, "type", 0), status = num(p, "status", 0);
                if ((type != 1 && type != 2) || (status != 1 && status != -1)) throw new Fail("0", "操作类型无效");
                Set<Integer> set = type == 1 ? mark(likes, uid) : mark(collects, uid);
                if (status == 1) set.add(lessonId);
                else set.remove(lessonId);
                return null;
            }
            case "saveStudyTime": {
                JsonObject u = user(p), l = lesson(num(p, "lessonId", -1));
                int seconds = num(p, "studyTime", 0);
                if (seconds < 0 || seconds > 24 * 3600) throw new Fail("0", "学习时长无效");
                if (seconds > 0) addStudy(s(u, "userId"), l, seconds, LocalDateTime.now().format(TIME));
                return null;
            }
            case "getShareInfo": {
                JsonObject l = lesson(num(p, "lessonId", -1));
                return obj("shareUrl", base + "share/" + n(l, "sid"), "shareTitle", s(l, "name"), "shareContent", s(l, "descriptions"),
                        "shareImage", abs(base, photo(l)));
            }
            case "getAllCourseData": {
                int code = num(p, "code", 0);
                Set<Integer> jobIds = csv(str(p, "jobIds")), teacherIds = csv(str(p, "teacherIds"));
                Predicate<JsonObject> jobOk = c -> jobIds.isEmpty() || ints(c, "jobIds").stream().anyMatch(jobIds::contains);
                if (code == 212) {
                    return page(courses.stream().filter(c -> matches(c, str(p, "keyword")) && jobOk.test(c)
                            && (teacherIds.isEmpty() || teacherIds.contains(n(c, "teacherId"))))
                            .map(c -> courseRow(c, base)).collect(Collectors.toList()), p);
                } else if (code == 213) {
                    return page(lessons.stream().filter(l -> matches(l, str(p, "keyword")) && jobOk.test(find(courses, "sid", n(l, "courseId")))
                            && (teacherIds.isEmpty() || teacherIds.contains(n(l, "teacherId"))))
                            .map(l -> lessonRow(l, base)).collect(Collectors.toList()), p);
                }
                throw new Fail("0", "查询类型无效");
            }
            case "JobAndTeacher": {
                int code = num(p, "code", 0);
                if (code != 210 && code != 211) throw new Fail("0", "查询类型无效");
                return (code == 210 ? jobs : teachers).stream().map(x -> obj("sid", n(x, "sid"), "name", s(x, "name"), "number", s(x, "number")))
                        .collect(Collectors.toList());
            }
            case "getVersion":
                return obj("version", s(version, "version"), "content", s(version, "content"), "isForceUpdate", s(version, "isForceUpdate"),
                        "contentLength", version.get("contentLength").getAsLong(), "downloadUrl", abs(base, s(version, "downloadUrl")));
            case "initExamFinish": {
                String uid = s(user(p), "userId");
                long done = exams.stream().filter(e -> assigned(e, uid) && finished(uid, e)).count();
                return obj("isPass", done, "isNo", exams.stream().filter(e -> assigned(e, uid)).count() - done);
            }
            case "getExamFinishList": {
                String uid = s(user(p), "userId");
                boolean done = num(p, "type", 0) == 1;
                String keyword = str(p, "keyword").trim().toLowerCase(Locale.ROOT);
                return page(exams.stream().filter(e -> assigned(e, uid) && finished(uid, e) == done
                        && (s(e, "name") + " " + s(e, "number")).toLowerCase(Locale.ROOT).contains(keyword)).map(e -> {
                    ExamRecord r = examRecords.get(uid + "/" + n(e, "sid"));
                    JsonObject row = examInfo(e);
                    row.addProperty("sid", n(e, "sid"));
                    row.addProperty("paStatus", !done ? 0 : r.score >= d(e, "passScore") ? 1 : -1);
                    return row;
                }).collect(Collectors.toList()), p);
            }
            case "getExamDetails": {
                String uid = s(user(p), "userId");
                JsonObject e = myExam(uid, num(p, "examId", -1)), row = examInfo(e);
                ExamRecord r = examRecords.get(uid + "/" + n(e, "sid"));
                int[] counts = new int[5];
                double total = 0;
                for (JsonObject q : list(e, "questions")) {
                    counts[n(q, "qtype")]++;
                    total += d(q, "credits");
                }
                row.addProperty("danCount", counts[1]);
                row.addProperty("tianCount", counts[2]);
                row.addProperty("duoCount", counts[3]);
                row.addProperty("jianCount", counts[4]);
                row.addProperty("scores", total);
                row.addProperty("status", r == null ? 0 : r.finished ? 2 : 1);
                return row;
            }
            case "getExamSubject": {
                String uid = s(user(p), "userId");
                JsonObject e = myExam(uid, num(p, "examId", -1));
                ExamRecord r = examRecords.get(uid + "/" + n(e, "sid"));
                if (r == null) r = new ExamRecord();
                List<JsonObject> rows = new ArrayList<>();
                int answered = 0, right = 0, wrong = 0;
                for (JsonObject q : list(e, "questions")) {
                    String answer = r.answers.containsKey(n(q, "sid")) ? r.answers.get(n(q, "sid")) : "";
                    int correct = r.finished && n(q, "qtype") != 4 ? (right(q, answer) ? 1 : -1) : 0;
                    answered += answer.isEmpty() ? 0 : 1;
                    right += correct == 1 ? 1 : 0;
                    wrong += correct == -1 ? 1 : 0;
                    rows.add(obj("sid", n(q, "sid"), "qtype", n(q, "qtype"), "number", s(q, "number"), "num", rows.size() + 1, "name", s(q, "name"),
                            "alterNative", n(q, "qtype") == 2 ? String.valueOf(n(q, "blanks")) : n(q, "qtype") == 4 ? "" : String.join(OPTION, strings(q, "options")),
                            "credits", fmt(d(q, "credits")), "answer", answer, "correct", correct, "correction", 0,
                            "studentScore", r.finished ? fmt(correct == 1 ? d(q, "credits") : 0) : ""));
                }
                return obj("credits", fmt(r.score), "totalTime", r.time, "endTime", Math.max(0, n(e, "duration") * 60L - r.time) * 1000,
                        "answered", answered, "unanswered", rows.size() - answered, "correct", right, "error", wrong, "dataList", rows);
            }
            case "commitSave": {
                String uid = s(user(p), "userId");
                save(uid, myExam(uid, num(p, "examId", -1)), Long.parseLong(str(p, "time")), str(p, "answers"), num(p, "subType", 0));
                return null;
            }
            default:
                throw new Fail("404", "接口不存在：" + name);
        }
    }

    /** Stores answers (merged per question) and the elapsed time; subTypes 1, 2, 3 finish and grade, 4 and 7 keep it open. */
    private void save(String uid, JsonObject exam, long time, String answersJson, int subType) {
        if (subType != 1 && subType != 2 && subType != 3 && subType != 4 && subType != 7) throw new Fail("0", "保存方式无效");
        if (time < 0) throw new Fail("0", "答题用时无效");
        ExamRecord r = examRecords.get(uid + "/" + n(exam, "sid"));
        if (r != null && r.finished) return; // a finished exam stays as it was graded
        Map<Integer, String> given = new HashMap<>();
        JsonArray answers = answersJson.trim().isEmpty() ? new JsonArray() : new JsonParser().parse(answersJson).getAsJsonArray();
        for (JsonElement a : answers) {
            int qid = Integer.parseInt(a.getAsJsonObject().get("id").getAsString());
            if (find(list(exam, "questions"), "sid", qid) == null) throw new Fail("0", "试题不属于本次考试：" + qid);
            given.put(qid, a.getAsJsonObject().get("studentAnswer").getAsString());
        }
        if (r == null) examRecords.put(uid + "/" + n(exam, "sid"), r = new ExamRecord());
        r.answers.putAll(given);
        r.time = time;
        if (subType <= 3) {
            r.finished = true;
            r.score = 0;
            for (JsonObject q : list(exam, "questions")) {
                String answer = r.answers.get(n(q, "sid"));
                if (n(q, "qtype") != 4 && answer != null && right(q, answer)) r.score += d(q, "credits");
            }
        }
    }

    private static boolean right(JsonObject q, String answer) {
        if (n(q, "qtype") == 2) {
            String[] key = s(q, "key").split(BLANK, -1), given = answer.split(BLANK, -1);
            for (int i = 0; i < key.length; i++) {
                if (i >= given.length || !key[i].trim().equalsIgnoreCase(given[i].trim())) return false;
            }
            return true;
        }
        Set<Integer> chosen = chosen(answer);
        return !chosen.isEmpty() && chosen.equals(chosen(s(q, "key")));
    }

    private static Set<Integer> chosen(String answer) {
        Set<Integer> set = new HashSet<>();
        for (int i = 0; i < answer.length(); i++) if (answer.charAt(i) == '1') set.add(i);
        return set;
    }

    private JsonObject examInfo(JsonObject e) {
        long done = examRecords.entrySet().stream().filter(x -> x.getKey().endsWith("/" + n(e, "sid")) && x.getValue().finished).count();
        long passed = examRecords.entrySet().stream().filter(x -> x.getKey().endsWith("/" + n(e, "sid")) && x.getValue().finished
                && x.getValue().score >= d(e, "passScore")).count();
        return obj("name", s(e, "name"), "number", s(e, "number"), "beginTime", s(e, "beginTime"), "endTime", s(e, "endTime"),
                "userCount", done, "passCount", passed);
    }

    private JsonObject myExam(String uid, int examId) {
        JsonObject e = exam(examId);
        if (!assigned(e, uid)) throw new Fail("0", "您不在本次考试的名单中");
        return e;
    }

    private JsonObject exam(int examId) {
        JsonObject e = find(exams, "sid", examId);
        if (e == null) throw new Fail("404", "考试不存在");
        return e;
    }

    private static boolean assigned(JsonObject exam, String uid) {
        return !exam.has("userIds") || strings(exam, "userIds").contains(uid);
    }

    private boolean finished(String uid, JsonObject exam) {
        ExamRecord r = examRecords.get(uid + "/" + n(exam, "sid"));
        return r != null && r.finished;
    }

    // ---------------------------------------------------------------- study records, credits, billboard

    /** Adds a study record; the lesson's credits are earned once, when the user's time on it reaches lessonTime minutes. */
    private void addStudy(String uid, JsonObject lesson, int seconds, String time) {
        studyRecords.add(obj("userId", uid, "lessonId", n(lesson, "sid"), "seconds", seconds, "time", time));
        boolean earned = creditRecords.stream().anyMatch(c -> s(c, "userId").equals(uid) && n(c, "lessonId") == n(lesson, "sid"));
        int total = studyRecords.stream().filter(r -> s(r, "userId").equals(uid) && n(r, "lessonId") == n(lesson, "sid")).mapToInt(r -> n(r, "seconds")).sum();
        if (!earned && total >= n(lesson, "lessonTime") * 60) {
            creditRecords.add(obj("sid", creditRecords.size() + 1, "userId", uid, "lessonId", n(lesson, "sid"), "credits", d(lesson, "credits"), "time", time));
        }
    }

    /** Every user ranked by credits earned in the period (time prefix "", "yyyy" or "yyyy-MM"), then lessons studied, then time. */
    private List<JsonObject> billboard(String prefix) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : users) {
            String uid = s(u, "userId");
            double credits = creditRecords.stream().filter(c -> s(c, "userId").equals(uid) && s(c, "time").startsWith(prefix)).mapToDouble(c -> d(c, "credits")).sum();
            List<JsonObject> studied = studyRecords.stream().filter(r -> s(r, "userId").equals(uid) && s(r, "time").startsWith(prefix)).collect(Collectors.toList());
            JsonObject row = obj("sid", n(u, "xiniuid"), "name", s(u, "name"), "xiniuId", n(u, "xiniuid"), "departmentsName", s(u, "departmentsName"),
                    "browse", fmt(credits), "creditHours", studied.stream().map(r -> n(r, "lessonId")).distinct().count());
            row.addProperty("credits", credits);
            row.addProperty("seconds", studied.stream().mapToInt(r -> n(r, "seconds")).sum());
            rows.add(row);
        }
        rows.sort(Comparator.comparingDouble((JsonObject r) -> -d(r, "credits")).thenComparing(r -> -n(r, "creditHours"))
                .thenComparing(r -> -n(r, "seconds")).thenComparing(r -> n(r, "xiniuId")));
        for (JsonObject r : rows) {
            r.remove("credits");
            r.remove("seconds");
        }
        return rows;
    }

    private JsonObject profile(JsonObject u) {
        String uid = s(u, "userId");
        JsonObject job = find(jobs, "sid", n(u, "jobId"));
        return obj("userId", uid, "name", s(u, "name"), "xiniuid", n(u, "xiniuid"), "phone", s(u, "phone"), "postionName", job == null ? "" : s(job, "name"),
                "studyTime", studyRecords.stream().filter(r -> s(r, "userId").equals(uid)).mapToInt(r -> n(r, "seconds")).sum(),
                "creditHours", fmt(creditRecords.stream().filter(c -> s(c, "userId").equals(uid)).mapToDouble(c -> d(c, "credits")).sum()));
    }

    // ---------------------------------------------------------------- courses and lessons

    private List<JsonObject> postCourses(JsonObject u) {
        return courses.stream().filter(c -> ints(c, "jobIds").contains(n(u, "jobId"))).collect(Collectors.toList());
    }

    private JsonObject courseRow(JsonObject c, String base) {
        List<JsonObject> own = lessons.stream().filter(l -> n(l, "courseId") == n(c, "sid")).collect(Collectors.toList());
        JsonObject teacher = find(teachers, "sid", n(c, "teacherId"));
        return obj("sid", n(c, "sid"), "name", s(c, "name"), "descriptions", s(c, "descriptions"), "description", s(c, "descriptions"),
                "photo", abs(base, s(c, "photo")), "qualifiedCredits", fmt(own.stream().mapToDouble(l -> d(l, "credits")).sum()),
                "teacherName", teacher == null ? "" : s(teacher, "name"), "lessonCount", own.size(), "lessonType", 0,
                "studeNumber", studyRecords.stream().filter(r -> own.stream().anyMatch(l -> n(l, "sid") == n(r, "lessonId"))).map(r -> s(r, "userId")).distinct().count());
    }

    private JsonObject lessonRow(JsonObject l, String base) {
        return obj("sid", n(l, "sid"), "name", s(l, "name"), "descriptions", s(l, "descriptions"), "description", s(l, "descriptions"),
                "photo", abs(base, photo(l)), "qualifiedCredits", fmt(d(l, "credits")), "teacherName", teacherName(l), "lessonType", n(l, "lessonType"),
                "lessonCount", 0, "studeNumber", studyRecords.stream().filter(r -> n(r, "lessonId") == n(l, "sid")).map(r -> s(r, "userId")).distinct().count());
    }

    private JsonObject lesson(int lessonId) {
        JsonObject l = find(lessons, "sid", lessonId);
        if (l == null) throw new Fail("404", "课件不存在");
        return l;
    }

    private String photo(JsonObject lesson) {
        return lesson.has("photo") ? s(lesson, "photo") : s(find(courses, "sid", n(lesson, "courseId")), "photo");
    }

    private String teacherName(JsonObject lesson) {
        JsonObject t = find(teachers, "sid", n(lesson, "teacherId"));
        return t == null ? "" : s(t, "name");
    }

    private static boolean matches(JsonObject o, String keyword) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        return (s(o, "name") + " " + s(o, "descriptions")).toLowerCase(Locale.ROOT).contains(k);
    }

    // ---------------------------------------------------------------- users and codes

    private JsonObject user(Map<String, String> p) {
        JsonObject u = find(users, "userId", str(p, "userId"));
        if (u == null || str(p, "userId").isEmpty()) throw new Fail("401", "请先登录");
        return u;
    }

    private static String phone(String phone) {
        if (!phone.matches("1\\d{10}")) throw new Fail("0", "请输入正确的11位手机号");
        return phone;
    }

    /** Checks an SMS code issued by sendCode for this phone; a code is used up once it matches, or after 5 wrong tries. */
    private void sms(String phone, String code) {
        Code c = smsCodes.get(phone);
        if (c == null || !c.valid() || c.tries >= 5) throw new Fail("0", "短信验证码已失效，请重新获取");
        if (!c.code.equals(code)) {
            c.tries++;
            throw new Fail("0", "短信验证码错误");
        }
        smsCodes.remove(phone);
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject page(List<JsonObject> rows, Map<String, String> p) {
        int size = Math.max(1, num(p, "pageSize", 10)), current = Math.max(1, num(p, "page", 1)), total = rows.size();
        int pages = (total + size - 1) / size, from = (int) Math.min(total, (long) (current - 1) * size);
        List<Integer> buttons = new ArrayList<>();
        for (int b = Math.max(1, Math.min(current - 2, pages - 4)); b <= pages && buttons.size() < 5; b++) buttons.add(b);
        return obj("currPage", current, "pageSize", size, "totalCount", total, "totalPageCount", pages, "pageBtns", buttons,
                "page", rows.subList(from, Math.min(total, from + size)));
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        return o;
    }

    /** The user's set in a per-user map (likes, collections in the order made, read notices). */
    private static Set<Integer> mark(Map<String, Set<Integer>> map, String uid) {
        return map.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    private static JsonObject find(List<JsonObject> list, String key, Object value) {
        for (JsonObject o : list) if (o.has(key) && o.get(key).getAsString().equals(String.valueOf(value))) return o;
        return null;
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> r = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) r.add(e.getAsJsonObject());
        return r;
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> r = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) r.add(e.getAsString());
        return r;
    }

    private static List<Integer> ints(JsonObject o, String key) {
        return strings(o, key).stream().map(Integer::valueOf).collect(Collectors.toList());
    }

    private static Set<Integer> csv(String value) {
        Set<Integer> r = new HashSet<>();
        for (String v : value.split(",")) if (!v.trim().isEmpty()) r.add(Integer.parseInt(v.trim()));
        return r;
    }

    private static String s(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static int n(JsonObject o, String key) {
        return o == null || !o.has(key) ? 0 : o.get(key).getAsInt();
    }

    private static double d(JsonObject o, String key) {
        return o == null || !o.has(key) ? 0 : o.get(key).getAsDouble();
    }

    private static String str(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key).trim() : "";
    }

    private static int num(Map<String, String> p, String key, int otherwise) {
        return str(p, key).isEmpty() ? otherwise : Integer.parseInt(str(p, key));
    }

    private static String date(String value) {
        if (!value.isEmpty() && !value.matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail("0", "日期格式应为yyyy-MM-dd");
        return value;
    }

    private static String fmt(double value) {
        return new java.math.BigDecimal(value).setScale(1, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String abs(String base, String url) {
        return url.isEmpty() || url.startsWith("http") ? url : base + url;
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

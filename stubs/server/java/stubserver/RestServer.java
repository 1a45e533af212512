/*
 * Replacement for the app's REST server (not available here): a small working server on the JDK's
 * com.sun.net.httpserver, for the tests and the start, which create it in-process. It answers the
 * calls the app makes under appBaseUrl (REST/..., BIZREST/...), serves files, avatars, QR images
 * (made with zxing) and uploads, and does the students' side of each QR (student/...). Every
 * answer is computed from an in-memory state that each start loads afresh from the data file
 * (stubs/server/data.json, its files in stubs/server/files/); nothing is written back.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class RestServer {
    public static final String DEFAULT_DATA = "stubs/server/data.json";

    private final HttpServer server;
    private final String base;
    private final File filesDir;
    private final JsonObject data;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String> qrTexts = new ArrayList<>();
    /** web sign-in sessions: qrData -> id of the teacher who scanned it, 0 while waiting */
    private final Map<String, Integer> webLogins = new HashMap<>();
    private final Random random = new Random();
    /** ids of created objects start here; the data file's ids stay below */
    private int nextId = 1000;
    private HttpsServer httpsServer;
    private SSLContext sslContext;
    /** A test's switch: the REST call of this name is declined, answered 200 with success false and no data. */
    public volatile String refused;

    /** Starts on 127.0.0.1 at a free port with the default data file. */
    public static RestServer start() throws IOException {
        return start(0, new File(DEFAULT_DATA));
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one) with the state of the given data file. */
    public static RestServer start(int port, File dataFile) throws IOException {
        return new RestServer(port, dataFile);
    }

    private RestServer(int port, File dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        for (JsonObject rec : all("records")) {
            for (JsonObject other : objects(rec.getAsJsonArray("others"))) {
                if (!other.has("thumbnailUrl")) other.addProperty("thumbnailUrl", base + "file/" + s(other, "fileId"));
            }
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        if (httpsServer != null) httpsServer.stop(0);
    }

    /** "http://127.0.0.1:port/" */
    public String baseUrl() {
        return base;
    }

    /** The value each base URL of MyApplication (by its field name) is to be set to. */
    public Map<String, String> baseUrls() {
        Map<String, String> urls = new LinkedHashMap<>();
        urls.put("appBaseUrl", base + "app/");
        urls.put("fileBaseUrl", base + "file/");
        urls.put("otherFileBaseUrl", base + "file/");
        urls.put("avatarBaseUrl", base + "avatar/");
        urls.put("imageBaseUrl", base + "upload");
        urls.put("apkUrl", base + "app.apk");
        return urls;
    }

    /**
     * Also serves everything over HTTPS on a second free port, with a self-signed key for
     * 127.0.0.1 made now by the JDK's keytool (the app calls doScanQR with https). Answers
     * "127.0.0.1:port"; sslContext() trusts the key.
     */
    public synchronized String startHttps() throws Exception {
        if (httpsServer == null) {
            File store = File.createTempFile("stubserver", ".p12");
            store.delete();
            char[] pass = "changeit".toCharArray();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                    "-validity", "30", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit")
                    .redirectErrorStream(true).start();
            read(keytool.getInputStream());
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, pass);
            }
            store.delete();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            httpsServer.createContext("/", this::handle);
            httpsServer.start();
        }
        return "127.0.0.1:" + httpsServer.getAddress().getPort();
    }

    public SSLContext sslContext() {
        return sslContext;
    }

    /** Runs the server alone: java stubserver.RestServer [port [data file]] */
    public static void main(String[] args) throws IOException {
        RestServer rest = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : DEFAULT_DATA));
        System.out.println(rest.baseUrls());
    }

    // ---- HTTP ----

    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = read(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] upload = null;
            if (body.length > 0 && (type.startsWith("application/json") || body[0] == '{' && !type.startsWith("multipart/"))) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (!v.isJsonNull()) p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            } else if (type.startsWith("multipart/form-data")) {
                upload = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p);
            } else if (body.length > 0) {
                upload = body;
            }
            if (path.startsWith("/app/REST/") || path.startsWith("/app/BIZREST/")) {
                String call = path.substring(path.indexOf("REST/") + 5);
                if (!call.equals("login") && !call.equals("getAppVersion") && !call.equals("doScanQR")
                        && !tokens.containsKey(ex.getRequestHeaders().getFirst("token"))) {
                    throw new Fail(401, "未登录或登录已过期");
                }
                sendJson(ex, 200, call.equals(refused) ? refusal() : rest(call, p, ex));
            } else if (path.equals("/app/qr")) {
                send(ex, "image/png", qrPng(qrTexts.get(i(p, "id")), i(p, "width")));
            } else if (path.startsWith("/file/") || path.startsWith("/avatar/")) {
                send(ex, contentType(path), file(path.substring(path.indexOf('/', 1) + 1)));
            } else if (path.equals("/app.apk")) {
                send(ex, contentType(path), file("app.apk"));
            } else if (path.startsWith("/upload")) {
                sendJson(ex, 200, upload(upload, p.containsKey("fileName") ? p.get("fileName") : p.get("filename")));
            } else if (path.startsWith("/student/")) {
                sendJson(ex, 200, student(path.substring(9), p));
            } else if (path.equals("/web/qrlogin")) {
                sendJson(ex, 200, webLogin(p.get("qrData")));
            } else {
                throw new Fail(404, "no such call: " + path);
            }
        } catch (Fail f) {
            sendJson(ex, f.status, error(f.getMessage()));
        } catch (RuntimeException e) {
            sendJson(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String form, Map<String, String> p) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Puts the plain fields into p (the file's name as "fileName") and answers the first file's bytes. */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> p) {
        byte[] file = null;
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            String name = headerValue(head, "name");
            String fileName = headerValue(head, "filename");
            if (fileName != null && file == null) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
                if (!p.containsKey("fileName")) p.put("fileName", new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else if (fileName == null && name != null) {
                p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static String headerValue(String head, String key) {
        int at = head.indexOf(" " + key + "=\"");
        if (at < 0) at = head.indexOf(";" + key + "=\"");
        return at < 0 ? null : head.substring(at + key.length() + 3, head.indexOf('"', at + key.length() + 3));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static void send(HttpExchange ex, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "wav": return "audio/wav";
            case "mp4": return "video/mp4";
            case "pdf": return "application/pdf";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    /** An uploaded file by its uuid, else a file of the data file's files/ folder. */
    private byte[] file(String name) throws IOException {
        if (uploads.containsKey(name)) return uploads.get(name);
        File f = new File(filesDir, name);
        if (name.contains("..") || !f.isFile()) throw new Fail(404, "no such file: " + name);
        return Files.readAllBytes(f.toPath());
    }

    private JsonObject upload(byte[] image, String fileName) {
        if (image == null || image.length == 0) throw new Fail(400, "no file");
        String uuid = UUID.randomUUID().toString().replace("-", "");
        uploads.put(uuid, image);
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("newUuid", uuid);
        o.addProperty("fileName", fileName == null || fileName.isEmpty() ? uuid + ".jpg" : fileName);
        o.addProperty("thumbnailUrl", base + "file/" + uuid);
        return o;
    }

    // ---- QR codes ----

    /** The path (relative to appBaseUrl) of a QR image of text; no "-" in it. */
    private String qr(String text, Map<String, String> p, String sizeKey) {
        int id = qrTexts.indexOf(text);
        if (id < 0) {
            id = qrTexts.size();
            qrTexts.add(text);
        }
        int size = p.containsKey(sizeKey) ? i(p, sizeKey) : 200;
        return "qr?id=" + id + "&width=" + size + "&height=" + size;
    }

    private static byte[] qrPng(String text, int size) throws IOException {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException e) {
            throw new Fail(400, e.toString());
        }
    }

    private JsonObject qrAnswer(String studentCall, Map<String, String> p, String sizeKey) {
        JsonObject o = new JsonObject();
        o.addProperty("qrImgUrl", qr(base + "student/" + studentCall, p, sizeKey));
        return o;
    }

    private JsonObject webLogin(String qrData) {
        JsonObject o = new JsonObject();
        if (qrData == null) {
            qrData = Integer.toHexString(0x10000000 + random.nextInt(0x70000000)).toUpperCase();
            webLogins.put(qrData, 0);
            HttpServer host = httpsServer == null ? server : httpsServer;
            o.addProperty("qrText", "127.0.0.1:" + host.getAddress().getPort() + "/app/:" + qrData);
        } else if (!webLogins.containsKey(qrData)) {
            throw new Fail(404, "no such session: " + qrData);
        }
        o.addProperty("qrData", qrData);
        o.addProperty("signedIn", webLogins.get(qrData) != 0);
        o.addProperty("userId", webLogins.get(qrData));
        return o;
    }

    // ---- the app's calls ----

    private JsonElement rest(String call, Map<String, String> p, HttpExchange ex) {
        JsonObject o = new JsonObject();
        switch (call) {
            case "login": {
                JsonObject teacher = null;
                for (JsonObject t : all("teachers")) if (s(t, "userName").equals(p.get("name"))) teacher = t;
                if (teacher == null || !s(teacher, "password").equals(p.get("password"))) {
                    o.addProperty("token", teacher == null ? "INVALID-0" : "INVALID-1");
                    return o;
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, teacher);
                o = teacher.deepCopy();
                o.remove("password");
                o.remove("profile");
                o.addProperty("token", token);
                return o;
            }
            case "getAppVersion":
                return data.get("appVersion");
            case "getMyClasses": {
                JsonArray rows = new JsonArray();
                int teacherId = i(tokens.get(ex.getRequestHeaders().getFirst("token")), "id");
                for (JsonObject c : all("classes")) {
                    if (i(c, "teacherId") != teacherId) continue;
                    JsonObject row = new JsonObject();
                    row.addProperty("id", s(c, "id"));
                    row.addProperty("name", s(c, "name"));
                    if (c.getAsJsonArray("studentIds").size() > 0) row.addProperty("studentIds", join(c.getAsJsonArray("studentIds")));
                    row.addProperty("coverImg2", s(c, "coverImg2"));
                    row.addProperty("coverImg", s(c, "coverImg"));
                    rows.add(row);
                }
                o.add("allRows", rows);
                o.addProperty("totalResults", rows.size());
                return o;
            }
            case "getAuthorProfile":
                return find("teachers", i(p, "authorId")).get("profile");
            case "doScanQR": {
                boolean known = webLogins.containsKey(p.get("qrData")) && has("teachers", i(p, "loginUserId"));
                if (known) webLogins.put(p.get("qrData"), i(p, "loginUserId"));
                o.addProperty("status", known);
                return o;
            }
            case "getClass": {
                JsonObject c = find("classes", i(p, "kclassId"));
                JsonArray recs = new JsonArray();
                List<Integer> courseIds = new ArrayList<>();
                List<Integer> quizIds = new ArrayList<>();
                for (JsonObject rec : all("records")) {
                    if (i(rec, "kclassId") != i(c, "id")) continue;
                    JsonObject lesson = new JsonObject();
                    for (String key : new String[]{"id", "startTime", "classRoom", "status"}) lesson.add(key, rec.get(key));
                    recs.add(lesson);
                    for (JsonElement id : rec.getAsJsonArray("courseIds")) if (!courseIds.contains(id.getAsInt())) courseIds.add(id.getAsInt());
                    for (int id : ids(s(rec, "quizIds"))) if (!quizIds.contains(id)) quizIds.add(id);
                }
                o.addProperty("id", i(c, "id"));
                o.addProperty("name", s(c, "name"));
                o.addProperty("teacherName", s(find("teachers", i(c, "teacherId")).getAsJsonObject("profile"), "name"));
                o.add("students", students(c.getAsJsonArray("studentIds")));
                o.addProperty("qrImgUrl", qr(base + "student/register?kclassId=" + i(c, "id"), p, "qrImgSize"));
                o.add("courses", courses(courseIds));
                o.add("avaiClassRecs", recs);
                o.add("quizs", quizzes(quizIds, null));
                o.addProperty("quizIds", join(quizIds));
                return o;
            }
            case "getClassRec":
                return recInfo(rec(p.get("kclassRecId")));
            case "startClass":
                rec(p.get("kclassRecId")).addProperty("status", 1);
                o.addProperty("success", true);
                return o;
            case "getCourse": {
                JsonObject course = find("courses", i(p, "courseId"));
                o = course.deepCopy();
                o.addProperty("chapterIds", course.get("chapterIds").toString());
                JsonObject meta = new JsonObject();
                chapMeta(course.getAsJsonArray("chapterIds"), meta);
                o.add("chapMeta", meta);
                return o;
            }
            case "getChapter": {
                JsonObject chapter = find("chapters", i(p, "chapterId"));
                JsonArray slides = new JsonArray();
                for (JsonObject slide : objects(chapter.getAsJsonArray("slides"))) {
                    JsonObject out = slide.deepCopy();
                    out.remove("file");
                    out.addProperty("fileId", s(slide, "file"));
                    out.addProperty("fileUrl", base + "file/" + s(slide, "file"));
                    slides.add(out);
                }
                o.addProperty("id", s(chapter, "id"));
                o.addProperty("title", s(chapter, "title"));
                o.add("slides", slides);
                return o;
            }
            case "signStudents": {
                JsonObject rec = rec(p.get("kclassRecId"));
                String code = String.valueOf(1000 + random.nextInt(9000));
                int seconds = p.containsKey("qrValidSeconds") ? i(p, "qrValidSeconds") : 300;
                rec.addProperty("signCode", code);
                rec.addProperty("signUntil", System.currentTimeMillis() + seconds * 1000L);
                o.addProperty("qrImgUrl", qr(base + "student/sign?kclassRecId=" + i(rec, "id") + "&code=" + code, p, "imgSize"));
                o.addProperty("verifyCode", code);
                return o;
            }
            case "getClassRecSignStatus": {
                JsonObject rec = rec(p.get("kclassRecId"));
                o.add("signedStudents", signIn(rec, true));
                o.add("unsignedStudents", signIn(rec, false));
                return o;
            }
            case "getJoinGroupQR":
                group(find("classes", i(p, "kclassId")), i(p, "groupId"));
                return qrAnswer("joinGroup?kclassId=" + i(p, "kclassId") + "&groupId=" + i(p, "groupId"), p, "imgSize");
            case "getAddScoreQR":
                rec(p.get("kclassRecId"));
                return qrAnswer("score?kclassRecId=" + i(p, "kclassRecId") + "&scoreType=" + i(p, "scoreType")
                        + "&scoreLevel=" + encode(p.get("scoreLevel")), p, "imgSize");
            case "addScoreByStuNo": {
                JsonObject rec = rec(p.get("kclassRecId"));
                JsonObject student = classStudent(rec, p.get("stuNo"));
                if (student == null) {
                    o.addProperty("error", "学号不存在: " + p.get("stuNo"));
                } else {
                    addScore(rec, i(student, "id"), "score4", i(p, "score"));
                    o.addProperty("message", s(student, "name") + " +" + i(p, "score"));
                }
                return o;
            }
            case "createUpdateOther4Rec":
                return updateOthers(rec(p.get("id")), p);
            case "updateRawBizObject":
                return updateRawBizObject(p);
            case "getRawBizObject":
                if (i(p, "classId") != 2014) throw new Fail(404, "no such kind: " + p.get("classId"));
                return activity(find("activities", i(p, "objectId")), null);
            case "searchAssAnswers":
                return searchAssAnswers(find("activities", i(p, "actId")), i(p, "offset"), i(p, "limit"));
            case "sendAssReport":
                for (JsonObject act : all("activities")) {
                    for (JsonObject answer : objects(act.getAsJsonArray("answers"))) {
                        if (i(answer, "id") != i(p, "ansId")) continue;
                        answer.addProperty("reportSent", true);
                        o.addProperty("success", true);
                    }
                }
                if (!o.has("success")) throw new Fail(404, "no such answer: " + p.get("ansId"));
                return o;
            case "getAssQR":
                find("activities", i(p, "actId"));
                return qrAnswer("assess?actId=" + i(p, "actId"), p, "imgSize");
            case "app/publishActivity":
                find("activities", i(p, "actId"));
                addId(rec(p.get("recId")), "publishedActIds", i(p, "actId"));
                o.addProperty("success", true);
                return o;
            case "app/publishQuiz":
                find("quizzes", i(p, "quizId"));
                addId(rec(p.get("recId")), "publishedQuizIds", i(p, "quizId"));
                o.addProperty("success", true);
                return o;
            case "openQuiz": {
                JsonObject rec = rec(p.get("kclassRecId"));
                find("quizzes", i(p, "quizId"));
                addId(rec, "openQuizIds", i(p, "quizId"));
                return qrAnswer("answer?kclassRecId=" + i(rec, "id") + "&quizId=" + i(p, "quizId"), p, "qrImgSize");
            }
            case "getQuizResult":
                return quizResult(rec(p.get("kclassRecId")), find("quizzes", i(p, "quizId")));
            default:
                throw new Fail(404, "no such call: " + call);
        }
    }

    private JsonObject recInfo(JsonObject rec) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "name", "startTime", "endTime", "status", "kclassId", "quizIds", "afterQuizIds"}) {
            o.add(key, rec.get(key));
        }
        List<Integer> courseIds = new ArrayList<>();
        for (JsonElement id : rec.getAsJsonArray("courseIds")) courseIds.add(id.getAsInt());
        o.add("courses", courses(courseIds));
        o.add("quizs", quizzes(ids(s(rec, "quizIds")), rec));
        o.add("afterQuizs", quizzes(ids(s(rec, "afterQuizIds")), rec));
        o.addProperty("others", rec.get("others").toString());
        o.addProperty("scores", scores(rec).toString());
        o.addProperty("scoreConfig", rec.get("scoreConfig").toString());
        o.add("signedStudents", signIn(rec, true));
        o.add("unSignedStudents", signIn(rec, false));
        JsonArray groups = new JsonArray();
        for (JsonObject g : objects(find("classes", i(rec, "kclassId")).getAsJsonArray("groups"))) {
            JsonObject group = g.deepCopy();
            group.add("stuIds", students(g.getAsJsonArray("stuIds")));
            groups.add(group);
        }
        o.add("groups", groups);
        JsonArray acts = new JsonArray();
        for (JsonElement id : rec.getAsJsonArray("actIds")) acts.add(activity(find("activities", id.getAsInt()), rec));
        o.add("acts", acts);
        return o;
    }

    private JsonArray courses(List<Integer> ids) {
        JsonArray out = new JsonArray();
        for (int id : ids) {
            JsonObject course = find("courses", id);
            JsonObject c = new JsonObject();
            c.addProperty("id", s(course, "id"));
            for (String key : new String[]{"name", "creatorName", "category", "images2", "images"}) c.add(key, course.get(key));
            out.add(c);
        }
        return out;
    }

    /** The quizzes of ids that exist, as QuizsEntity, published as far as rec says. */
    private JsonArray quizzes(List<Integer> ids, JsonObject rec) {
        JsonArray out = new JsonArray();
        for (int id : ids) {
            if (!has("quizzes", id)) continue;
            JsonObject quiz = find("quizzes", id);
            JsonObject q = new JsonObject();
            for (String key : new String[]{"id", "name", "type", "difficulty"}) q.add(key, quiz.get(key));
            q.addProperty("timelimit", quiz.has("timelimit") ? i(quiz, "timelimit") : 0);
            q.addProperty("description", s(quiz, "description"));
            q.addProperty("publish", rec != null && rec.has("publishedQuizIds") && rec.getAsJsonArray("publishedQuizIds").contains(new JsonPrimitive(id)));
            out.add(q);
        }
        return out;
    }

    private void chapMeta(JsonArray nodes, JsonObject meta) {
        for (JsonObject node : objects(nodes)) {
            JsonObject chapter = find("chapters", i(node.getAsJsonObject("attr"), "id"));
            JsonObject m = new JsonObject();
            m.addProperty("title", s(chapter, "title"));
            m.addProperty("status", s(chapter, "status"));
            m.addProperty("num", chapter.has("slides") ? chapter.getAsJsonArray("slides").size() : 0);
            meta.add(s(chapter, "id"), m);
            if (node.has("children")) chapMeta(node.getAsJsonArray("children"), meta);
        }
    }

    private JsonArray signIn(JsonObject rec, boolean signed) {
        JsonArray ids = new JsonArray();
        for (JsonElement id : find("classes", i(rec, "kclassId")).getAsJsonArray("studentIds")) {
            if (rec.getAsJsonArray("signedIds").contains(id) == signed) ids.add(id);
        }
        return students(ids);
    }

    /** {"<stuId>": StudentScore} of the class's students with any score: points given, sign-in, quizzes, homework. */
    private JsonObject scores(JsonObject rec) {
        JsonObject out = new JsonObject();
        for (JsonObject student : objects(students(find("classes", i(rec, "kclassId")).getAsJsonArray("studentIds")))) {
            int id = i(student, "id");
            JsonObject given = rec.getAsJsonObject("scores").getAsJsonObject(String.valueOf(id));
            JsonObject score = new JsonObject();
            score.addProperty("stuId", id);
            score.addProperty("stuNo", s(student, "studentNo"));
            score.addProperty("stuName", s(student, "name"));
            score.addProperty("profile", s(student, "portrait"));
            int[] values = {rec.getAsJsonArray("signedIds").contains(new JsonPrimitive(id)) ? 1 : 0,
                    given != null && given.has("score2") ? i(given, "score2") : 0,
                    quizTotal(rec, "afterQuizIds", id),
                    given != null && given.has("score4") ? i(given, "score4") : 0,
                    quizTotal(rec, "quizIds", id)};
            String[] keys = {"score0", "score2", "score3", "score4", "score5"};
            int total = 0;
            for (int k = 0; k < keys.length; k++) {
                score.addProperty(keys[k], values[k]);
                total += values[k];
            }
            score.addProperty("totalScore", total);
            if (total != 0) out.add(String.valueOf(id), score);
        }
        return out;
    }

    private void addScore(JsonObject rec, int stuId, String kind, int points) {
        JsonObject given = rec.getAsJsonObject("scores").getAsJsonObject(String.valueOf(stuId));
        if (given == null) rec.getAsJsonObject("scores").add(String.valueOf(stuId), given = new JsonObject());
        given.addProperty(kind, (given.has(kind) ? i(given, kind) : 0) + points);
    }

    private JsonArray updateOthers(JsonObject rec, Map<String, String> p) {
        JsonArray others = rec.getAsJsonArray("others");
        for (int k = others.size() - 1; k >= 0; k--) {
            if (s(others.get(k).getAsJsonObject(), "fileId").equals(p.get("fileId"))) others.remove(k);
        }
        if (!bool(p, "remove")) {
            JsonObject other = new JsonObject();
            other.addProperty("name", p.get("name"));
            other.addProperty("type", i(p, "type"));
            other.addProperty("fileId", p.get("fileId"));
            other.addProperty("thumbnailUrl", p.get("thumbnailUrl"));
            others.add(other);
        }
        return others;
    }

    private JsonObject updateRawBizObject(Map<String, String> p) {
        JsonObject o = new JsonObject();
        JsonObject saved;
        switch (i(p, "classId")) {
            case 2005:
                saved = i(p, "id") == 0 ? create("questions") : find("questions", i(p, "id"));
                saved.addProperty("description", p.get("description"));
                saved.addProperty("tags", p.containsKey("tags") ? p.get("tags") : "");
                saved.addProperty("quesType", i(p, "quesType"));
                saved.addProperty("options", p.get("options"));
                saved.addProperty("difficulty", p.containsKey("difficulty") ? i(p, "difficulty") : 3);
                break;
            case 2006:
                saved = i(p, "id") == 0 ? create("quizzes") : find("quizzes", i(p, "id"));
                saved.addProperty("name", p.containsKey("name") ? p.get("name") : p.get("quiz_name"));
                saved.addProperty("type", i(p, "type"));
                saved.addProperty("difficulty", p.containsKey("difficulty") ? i(p, "difficulty") : 3);
                saved.add("sections", JsonParser.parseString(p.get("sections")));
                saved = quizzes(ids(s(saved, "id")), null).get(0).getAsJsonObject();
                break;
            case 2007: {
                saved = find("classes", i(p, "id"));
                JsonArray groups = new JsonArray();
                for (JsonObject g : objects(JsonParser.parseString(p.get("groups")).getAsJsonArray())) {
                    JsonObject group = new JsonObject();
                    group.addProperty("id", i(g, "id"));
                    group.addProperty("name", s(g, "name"));
                    JsonArray stuIds = new JsonArray();
                    if (g.has("stuIds") && g.get("stuIds").isJsonArray()) {
                        for (JsonElement stu : g.getAsJsonArray("stuIds")) stuIds.add(stu.isJsonObject() ? stu.getAsJsonObject().get("id") : stu);
                    }
                    group.add("stuIds", stuIds);
                    groups.add(group);
                }
                saved.add("groups", groups);
                break;
            }
            case 2008:
                saved = rec(p.get("id"));
                for (String key : new String[]{"quizIds", "afterQuizIds"}) {
                    if (p.containsKey(key)) saved.addProperty(key, join(ids(p.get(key))));
                }
                break;
            default:
                throw new Fail(404, "no such kind: " + p.get("classId"));
        }
        o.addProperty("success", true);
        o.add("newObject", saved);
        return o;
    }

    private JsonObject create(String collection) {
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId++);
        data.getAsJsonArray(collection).add(o);
        return o;
    }

    private JsonObject activity(JsonObject act, JsonObject rec) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "prodId", "prodName", "name", "startDate", "deadline", "description"}) o.add(key, act.get(key));
        o.addProperty("enrollNum", act.getAsJsonArray("answers").size());
        o.addProperty("publish", rec != null && rec.has("publishedActIds") && rec.getAsJsonArray("publishedActIds").contains(act.get("id")));
        return o;
    }

    private JsonObject searchAssAnswers(JsonObject act, int offset, int limit) {
        JsonArray items = new JsonArray();
        JsonArray answers = act.getAsJsonArray("answers");
        for (int k = offset; k < answers.size() && k < offset + limit; k++) {
            JsonObject answer = answers.get(k).getAsJsonObject();
            JsonObject student = find("students", i(answer, "stuId"));
            JsonObject item = new JsonObject();
            item.addProperty("id", i(answer, "id"));
            item.addProperty("stuId", i(student, "id"));
            item.addProperty("name", s(student, "name"));
            item.addProperty("stuNo", s(student, "studentNo"));
            item.addProperty("portrait", s(student, "portrait"));
            item.addProperty("college", s(answer, "college"));
            item.add("valueCols", act.get("valueCols"));
            double total = 0;
            int valid = 0;
            for (JsonElement col : act.getAsJsonArray("valueCols")) {
                String field = col.getAsString().split(":")[0];
                JsonElement value = answer.getAsJsonObject("values").get(field);
                item.add(field, value);
                if (value != null && !value.isJsonNull()) {
                    total += value.getAsDouble();
                    valid++;
                }
            }
            item.addProperty("totalOriScore", total);
            item.addProperty("validQues", valid);
            if (answer.has("pdf")) item.addProperty("pdfUrl", base + "file/" + s(answer, "pdf"));
            item.addProperty("reportSent", answer.has("reportSent"));
            items.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.addProperty("totalResults", answers.size());
        return o;
    }

    // ---- quizzes ----

    private List<List<Integer>> sections(JsonObject quiz) {
        List<List<Integer>> out = new ArrayList<>();
        for (JsonObject section : objects(quiz.getAsJsonArray("sections"))) out.add(ids(s(section, "quesIds")));
        return out;
    }

    private JsonObject answerOf(JsonObject rec, int quizId, int stuId) {
        for (JsonObject a : all("answers")) {
            if (i(a, "kclassRecId") == i(rec, "id") && i(a, "quizId") == quizId && i(a, "stuId") == stuId) return a;
        }
        return null;
    }

    /** The options' "value" arrays: {"1"} marks a correct option. */
    private static boolean correct(JsonObject option) {
        return option.has("value") && option.get("value").isJsonArray() && option.getAsJsonArray("value").contains(new JsonPrimitive("1"));
    }

    /** The score of one answer: 1 right, 0 wrong, null unanswered; any answer is right where no option is marked. */
    private static Integer mark(JsonObject question, JsonObject answer) {
        JsonElement chosen = answer == null ? null : answer.getAsJsonObject("ans").get(s(question, "id"));
        if (chosen == null) return null;
        JsonArray options = JsonParser.parseString(s(question, "options")).getAsJsonArray();
        JsonArray right = new JsonArray();
        for (int k = 0; k < options.size(); k++) if (correct(options.get(k).getAsJsonObject())) right.add(k);
        return right.size() == 0 || right.equals(chosen) ? 1 : 0;
    }

    private int quizTotal(JsonObject rec, String idsKey, int stuId) {
        int total = 0;
        for (int quizId : ids(s(rec, idsKey))) {
            if (!has("quizzes", quizId) || i(find("quizzes", quizId), "type") != 10) continue; // votes give no points
            JsonObject answer = answerOf(rec, quizId, stuId);
            for (List<Integer> section : sections(find("quizzes", quizId))) {
                for (int q : section) {
                    Integer m = mark(find("questions", q), answer);
                    total += m == null ? 0 : m;
                }
            }
        }
        return total;
    }

    private JsonObject quizResult(JsonObject rec, JsonObject quiz) {
        JsonObject descs = new JsonObject(), types = new JsonObject(), options = new JsonObject(), posts = new JsonObject();
        JsonArray idList = new JsonArray(), ansList = new JsonArray();
        JsonArray students = students(find("classes", i(rec, "kclassId")).getAsJsonArray("studentIds"));
        List<JsonObject> questions = new ArrayList<>();
        for (List<Integer> section : sections(quiz)) {
            JsonArray ids = new JsonArray();
            for (int id : section) {
                ids.add(id);
                questions.add(find("questions", id));
            }
            idList.add(ids);
        }
        for (JsonObject q : questions) {
            String id = s(q, "id");
            descs.addProperty(id, s(q, "description"));
            types.addProperty(id, i(q, "quesType"));
            JsonArray opts = new JsonArray();
            for (JsonObject option : objects(JsonParser.parseString(s(q, "options")).getAsJsonArray())) {
                JsonObject sub = new JsonObject();
                sub.addProperty("desc", s(option, "desc"));
                sub.addProperty("hits", 0);
                JsonArray right = new JsonArray();
                right.add(correct(option) ? "1" : "0");
                sub.add("correct", right);
                opts.add(sub);
            }
            int answered = 0;
            for (JsonObject student : objects(students)) {
                JsonObject answer = answerOf(rec, i(quiz, "id"), i(student, "id"));
                if (answer == null || !answer.getAsJsonObject("ans").has(id)) continue;
                answered++;
                for (JsonElement k : answer.getAsJsonObject("ans").getAsJsonArray(id)) {
                    JsonObject sub = opts.get(k.getAsInt()).getAsJsonObject();
                    sub.addProperty("hits", i(sub, "hits") + 1);
                }
            }
            options.add(id, opts);
            posts.addProperty(id, answered);
        }
        int finished = 0, sum = 0;
        for (JsonObject student : objects(students)) {
            JsonObject answer = answerOf(rec, i(quiz, "id"), i(student, "id"));
            JsonObject row = new JsonObject();
            row.add("student", student);
            row.addProperty("finished", answer == null ? 0 : 1);
            int total = 0;
            for (JsonObject q : questions) {
                Integer m = mark(q, answer);
                row.addProperty(s(q, "id"), m);
                total += m == null ? 0 : m;
            }
            row.addProperty("totalScore", total);
            ansList.add(row);
            if (answer != null) {
                finished++;
                sum += total;
            }
        }
        JsonObject o = new JsonObject();
        o.add("quesDescs", descs);
        o.add("quesTypes", types);
        o.add("quesOptions", options);
        o.add("avaiPosts", posts);
        o.add("quesIdList", idList);
        o.add("ansList", ansList);
        o.addProperty("avgScore", finished == 0 ? "0" : String.format("%.1f", (double) sum / finished));
        o.addProperty("totalStudents", students.size());
        o.addProperty("finished", finished);
        return o;
    }

    // ---- the students' side of the QR codes ----

    private JsonObject student(String action, Map<String, String> p) {
        String stuNo = p.get("stuNo");
        if (stuNo == null || stuNo.isEmpty()) throw new Fail(400, "stuNo missing");
        JsonObject o = new JsonObject();
        switch (action) {
            case "register": {
                JsonObject c = find("classes", i(p, "kclassId"));
                JsonObject student = studentByNo(stuNo);
                if (student == null) {
                    if (p.get("name") == null) throw new Fail(400, "name missing for a new student " + stuNo);
                    student = create("students");
                    student.addProperty("name", p.get("name"));
                    student.addProperty("studentNo", stuNo);
                    student.addProperty("portrait", "");
                }
                if (!c.getAsJsonArray("studentIds").contains(student.get("id"))) c.getAsJsonArray("studentIds").add(student.get("id"));
                o.addProperty("message", s(student, "name") + " 已登记: " + s(c, "name"));
                return o;
            }
            case "sign": {
                JsonObject rec = rec(p.get("kclassRecId"));
                JsonObject student = required(classStudent(rec, stuNo), stuNo);
                if (!s(rec, "signCode").equals(p.get("code")) || System.currentTimeMillis() > rec.get("signUntil").getAsLong()) {
                    throw new Fail(400, "签到码无效或已过期");
                }
                if (!rec.getAsJsonArray("signedIds").contains(student.get("id"))) rec.getAsJsonArray("signedIds").add(student.get("id"));
                o.addProperty("message", s(student, "name") + " 已签到");
                return o;
            }
            case "joinGroup": {
                JsonObject c = find("classes", i(p, "kclassId"));
                JsonObject group = group(c, i(p, "groupId"));
                JsonObject student = required(studentOf(c, stuNo), stuNo);
                for (JsonObject g : objects(c.getAsJsonArray("groups"))) g.getAsJsonArray("stuIds").remove(student.get("id"));
                group.getAsJsonArray("stuIds").add(student.get("id"));
                o.addProperty("message", s(student, "name") + " 加入 " + s(group, "name"));
                return o;
            }
            case "score": {
                JsonObject rec = rec(p.get("kclassRecId"));
                JsonObject student = required(classStudent(rec, stuNo), stuNo);
                if (i(p, "scoreType") == 4) {
                    addScore(rec, i(student, "id"), "score4", i(p, "scoreLevel"));
                } else {
                    JsonObject config = rec.getAsJsonObject("scoreConfig").getAsJsonObject("type" + i(p, "scoreType"));
                    JsonObject group = null;
                    for (JsonObject g : objects(find("classes", i(rec, "kclassId")).getAsJsonArray("groups"))) {
                        if (g.getAsJsonArray("stuIds").contains(student.get("id"))) group = g;
                    }
                    if (group == null) throw new Fail(400, s(student, "name") + " 不在任何小组");
                    for (JsonElement id : group.getAsJsonArray("stuIds")) {
                        addScore(rec, id.getAsInt(), "score" + i(p, "scoreType"),
                                i(config, id.equals(student.get("id")) ? p.get("scoreLevel") : "member"));
                    }
                }
                o.addProperty("message", s(student, "name") + " 加分成功");
                return o;
            }
            case "answer": {
                JsonObject rec = rec(p.get("kclassRecId"));
                JsonObject quiz = find("quizzes", i(p, "quizId"));
                JsonObject student = required(classStudent(rec, stuNo), stuNo);
                if (!rec.has("openQuizIds") || !rec.getAsJsonArray("openQuizIds").contains(quiz.get("id"))) throw new Fail(400, "测验未开放");
                JsonObject ans = new JsonObject();
                for (List<Integer> section : sections(quiz)) {
                    for (int q : section) {
                        if (p.get("q" + q) == null) continue;
                        int count = JsonParser.parseString(s(find("questions", q), "options")).getAsJsonArray().size();
                        JsonArray chosen = new JsonArray();
                        for (int k : new TreeSet<>(ids(p.get("q" + q)))) {
                            if (k >= count) throw new Fail(400, "question " + q + " has " + count + " options");
                            chosen.add(k);
                        }
                        ans.add(String.valueOf(q), chosen);
                    }
                }
                if (ans.size() == 0) throw new Fail(400, "answers missing: q<quesId>=<option numbers from 0>, e.g. q" + sections(quiz).get(0).get(0) + "=0");
                JsonObject answer = answerOf(rec, i(quiz, "id"), i(student, "id"));
                if (answer == null) {
                    answer = new JsonObject();
                    answer.addProperty("kclassRecId", i(rec, "id"));
                    answer.addProperty("quizId", i(quiz, "id"));
                    answer.addProperty("stuId", i(student, "id"));
                    data.getAsJsonArray("answers").add(answer);
                }
                answer.add("ans", ans);
                o.addProperty("message", s(student, "name") + " 已提交");
                return o;
            }
            case "assess": {
                JsonObject act = find("activities", i(p, "actId"));
                JsonObject student = required(studentByNo(stuNo), stuNo);
                JsonObject values = new JsonObject();
                for (JsonElement col : act.getAsJsonArray("valueCols")) {
                    String field = col.getAsString().split(":")[0];
                    values.add(field, p.containsKey(field) ? new JsonPrimitive(new BigDecimal(p.get(field))) : null);
                }
                JsonArray answers = act.getAsJsonArray("answers");
                for (int k = answers.size() - 1; k >= 0; k--) {
                    if (i(answers.get(k).getAsJsonObject(), "stuId") == i(student, "id")) answers.remove(k);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("id", nextId++);
                answer.addProperty("stuId", i(student, "id"));
                answer.addProperty("college", p.containsKey("college") ? p.get("college") : "");
                answer.add("values", values);
                answers.add(answer);
                o.addProperty("message", s(student, "name") + " 已提交测评");
                return o;
            }
            default:
                throw new Fail(404, "no such student call: " + action);
        }
    }

    private JsonObject classStudent(JsonObject rec, String stuNo) {
        return studentOf(find("classes", i(rec, "kclassId")), stuNo);
    }

    private JsonObject studentOf(JsonObject c, String stuNo) {
        JsonObject student = studentByNo(stuNo);
        return student != null && c.getAsJsonArray("studentIds").contains(student.get("id")) ? student : null;
    }

    private JsonObject studentByNo(String stuNo) {
        for (JsonObject s : all("students")) if (s(s, "studentNo").equals(stuNo)) return s;
        return null;
    }

    private static JsonObject required(JsonObject student, String stuNo) {
        if (student == null) throw new Fail(404, "学号不存在: " + stuNo);
        return student;
    }

    private static JsonObject group(JsonObject c, int groupId) {
        for (JsonObject g : objects(c.getAsJsonArray("groups"))) if (i(g, "id") == groupId) return g;
        throw new Fail(404, "no such group: " + groupId);
    }

    // ---- state helpers ----

    private List<JsonObject> all(String collection) {
        return objects(data.getAsJsonArray(collection));
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }

    private boolean has(String collection, int id) {
        for (JsonObject o : all(collection)) if (i(o, "id") == id) return true;
        return false;
    }

    private JsonObject find(String collection, int id) {
        for (JsonObject o : all(collection)) if (i(o, "id") == id) return o;
        throw new Fail(404, "no such object in " + collection + ": " + id);
    }

    private JsonObject rec(String id) {
        return find("records", Integer.parseInt(String.valueOf(id).trim()));
    }

    /** The students of ids, in that order, as Student objects. */
    private JsonArray students(JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) out.add(find("students", id.getAsInt()));
        return out;
    }

    private static void addId(JsonObject rec, String key, int id) {
        if (!rec.has(key)) rec.add(key, new JsonArray());
        if (!rec.getAsJsonArray(key).contains(new JsonPrimitive(id))) rec.getAsJsonArray(key).add(id);
    }

    /** The numbers of a comma-separated list; empty, "null" and other parts are left out. */
    private static List<Integer> ids(String csv) {
        List<Integer> out = new ArrayList<>();
        if (csv == null) return out;
        for (String part : csv.split(",")) {
            if (part.trim().matches("\\d+")) out.add(Integer.parseInt(part.trim()));
        }
        return out;
    }

    private static String join(Iterable<?> items) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) sb.append(sb.length() == 0 ? "" : ",").append(item instanceof JsonElement ? ((JsonElement) item).getAsString() : item);
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int i(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    private static int i(Map<String, String> p, String key) {
        if (p.get(key) == null) throw new Fail(400, key + " missing");
        try {
            return (int) Double.parseDouble(p.get(key).trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, key + " is not a number: " + p.get(key));
        }
    }

    private static boolean bool(Map<String, String> p, String key) {
        return "true".equalsIgnoreCase(p.get(key));
    }

    private static JsonObject refusal() {
        JsonObject o = error("refused");
        o.addProperty("success", false);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }
}

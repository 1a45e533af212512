package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldaren.weclassapp.Entities.ClassRecInfoEntity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules of the replacement server that the app's jobs rest on, driven over HTTP. */
public class RestServerTest {
    private RestServer server;
    private String app;
    private String token;
    private int status;

    @Before
    public void setUp() throws Exception {
        server = RestServer.start();
        app = server.baseUrls().get("appBaseUrl");
        token = get("BIZREST/login?name=teacher&password=teach123").getAsJsonObject().get("token").getAsString();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginChecksNameAndPasswordAndTheTokenOpensTheTeachersCalls() throws Exception {
        assertEquals("INVALID-1", get("BIZREST/login?name=teacher&password=wrong").getAsJsonObject().get("token").getAsString());
        assertEquals("INVALID-0", get("BIZREST/login?name=nobody&password=teach123").getAsJsonObject().get("token").getAsString());
        JsonObject user = get("BIZREST/login?name=teacher&password=teach123").getAsJsonObject();
        assertEquals("实验中学", user.getAsJsonObject("client").get("name").getAsString());
        assertFalse(user.has("password"));

        String saved = token;
        token = "stale";
        get("REST/getMyClasses");
        assertEquals(401, status);
        token = saved;
        assertEquals(2, get("REST/getMyClasses").getAsJsonObject().getAsJsonArray("allRows").size());
        // appBaseUrl ends in "/" and many calls start with one
        assertEquals("第1课 函数的概念", get("/REST/getClassRec?kclassRecId=21").getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void startClassAndOthersChangeTheRecord() throws Exception {
        assertTrue(get("/REST/startClass?kclassRecId=21").getAsJsonObject().get("success").getAsBoolean());
        assertEquals(4, post("REST/createUpdateOther4Rec", "application/json",
                "{\"id\":21,\"fileId\":\"abc\",\"name\":\"1.jpg\",\"thumbnailUrl\":\"u/abc\",\"type\":10}").getAsJsonArray().size());
        assertEquals(3, post("REST/createUpdateOther4Rec", "application/x-www-form-urlencoded",
                "id=21&fileId=board.png&remove=true&type=10").getAsJsonArray().size());

        JsonObject rec = get("/REST/getClassRec?kclassRecId=21").getAsJsonObject();
        assertEquals(1, rec.get("status").getAsInt());
        String others = rec.get("others").getAsString();
        assertTrue(others.contains("\"abc\"") && !others.contains("board.png"));
    }

    @Test
    public void signInThroughTheQrsStudentUrlShowsInTheSignStatus() throws Exception {
        JsonObject qr = get("/REST/signStudents?imgSize=200&kclassRecId=21&qrValidSeconds=30").getAsJsonObject();
        String path = qr.get("qrImgUrl").getAsString();
        assertFalse(path.contains("-") || qr.get("verifyCode").getAsString().contains("-"));
        BufferedImage image = ImageIO.read(new URL(app + path).openStream());
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        String studentUrl = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();

        assertTrue(fetch(studentUrl.replace("code=", "code=9") + "&stuNo=2024003", "GET", null, null).getAsJsonObject().has("error"));
        assertTrue(fetch(studentUrl + "&stuNo=2024003", "GET", null, null).getAsJsonObject().has("message"));

        String signed = get("/REST/getClassRecSignStatus?kclassRecId=21").getAsJsonObject().get("signedStudents").toString();
        assertTrue(signed.contains("王五"));
        // as the app maps it
        ClassRecInfoEntity rec = new Gson().fromJson(get("/REST/getClassRec?kclassRecId=21"), ClassRecInfoEntity.class);
        assertEquals(3, rec.getSignedStudents().size());
        assertEquals(2, rec.getUnSignedStudents().size());
    }

    @Test
    public void quizResultIsComputedFromTheStoredAnswers() throws Exception {
        JsonObject result = get("REST/getQuizResult?kclassRecId=21&quizId=41").getAsJsonObject();
        assertEquals(5, result.get("totalStudents").getAsInt());
        assertEquals(3, result.get("finished").getAsInt());
        assertEquals("1.0", result.get("avgScore").getAsString());
        assertEquals("{\"81\":3,\"82\":2}", result.get("avaiPosts").toString());
        assertEquals(2, result.getAsJsonObject("quesOptions").getAsJsonArray("82").get(0).getAsJsonObject().get("hits").getAsInt());
        assertEquals("[[81,82]]", result.get("quesIdList").toString());
    }

    private JsonElement get(String call) throws Exception {
        return fetch(app + call, "GET", null, null);
    }

    private JsonElement post(String call, String contentType, String body) throws Exception {
        return fetch(app + call, "POST", contentType, body);
    }

    private JsonElement fetch(String url, String method, String contentType, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("token", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        status = c.getResponseCode();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        }
        return JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }
}

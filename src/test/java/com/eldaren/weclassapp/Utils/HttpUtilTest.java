/*
 * Tests HttpUtil against a local com.sun HttpServer that records each request and answers
 * according to the path's last segment. A token is saved before each test so the token header can
 * be asserted. Each call uses a Result callback whose await() idles Robolectric's paused main
 * looper until onSuccess or onFail has run there. The seen list keeps arrival order, which holds
 * because each test awaits one answer before sending the next request.
 */
package com.eldaren.weclassapp.Utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.MyApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** HttpUtil against a server on this machine: what arrives there, and what the callbacks get. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private HttpServer server;
    private String base;
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 means the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
                // Records the method, the URI with its query, the token header and the body. A GET
                // has an empty body, which explains the trailing space in the expected string.
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " token="
                        + exchange.getRequestHeaders().getFirst("token") + " " + body);
                String path = exchange.getRequestURI().getPath();
                // /array answers a JSON array and /bad answers non-JSON. Every other path,
                // including /error, answers a success object.
                String answer = path.endsWith("/array") ? "[1,2]" : path.endsWith("/bad") ? "<html>" : "{\"success\":true}";
                byte[] bytes = answer.getBytes("UTF-8");
                // Only /error gets status 500, and it still carries the success body.
                exchange.sendResponseHeaders(path.endsWith("/error") ? 500 : 200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        // The port is known only after start, so the base URL is built here.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
        // Requests are expected to carry this saved value in their token header.
        MyApplication.saveToken(RuntimeEnvironment.getApplication(), "token-7");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getPostAndUploadReachTheServerAndAnswerOnTheMainThread() throws Exception {
        // The empty braces make an anonymous subclass, whose generic superclass keeps the concrete
        // type argument at runtime.
        Result<JSONObject> get = new Result<JSONObject>() { };
        HttpUtil.getInstance().request(base + "REST/getClassRec?kclassRecId=42", get);
        get.await();
        assertTrue(get.value.getBoolean("success"));
        assertTrue(get.onMainThread);
        // Index 0 is this request because nothing else has reached the server yet.
        assertEquals("GET /app/REST/getClassRec?kclassRecId=42 token=token-7 ", seen.get(0));

        Map<String, Object> params = new HashMap<>();
        params.put("id", 42);
        params.put("name", "照片");
        Result<JSONArray> post = new Result<JSONArray>() { };
        HttpUtil.getInstance().requestPost(base + "REST/array", params, post);
        post.await();
        assertEquals(2, post.value.length());
        assertTrue(post.onMainThread);
        String posted = seen.get(1);
        assertTrue(posted, posted.startsWith("POST /app/REST/array token=token-7 {"));
        // The posted body starts at the first brace of the record; parsing it avoids depending on
        // key order.
        JSONObject sent = new JSONObject(posted.substring(posted.indexOf('{')));
        assertEquals(42, sent.getInt("id"));
        assertEquals("照片", sent.getString("name"));

        // uploadBitmap posts to MyApplication.imageBaseUrl, so the URL is pointed at this server
        // first.
        MyApplication.imageBaseUrl = base + "upload";
        Result<JSONObject> upload = new Result<JSONObject>() { };
        HttpUtil.getInstance().uploadBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "1.jpg", upload);
        upload.await();
        assertTrue(upload.value.getBoolean("success"));
        assertTrue(seen.get(2), seen.get(2).startsWith("POST /app/upload token=token-7 "));
        // The image is sent as a multipart part named file, carrying the given file name.
        assertTrue(seen.get(2), seen.get(2).contains("name=\"file\"; filename=\"1.jpg\""));
    }

    @Test
    public void httpErrorAndBadJsonReachOnFail() throws Exception {
        Result<JSONObject> error = new Result<JSONObject>() { };
        HttpUtil.getInstance().request(base + "REST/error", error);
        error.await();
        assertNull(error.value);
        // Status 500 reaches onFail, with a message that contains the code.
        assertTrue(error.fail, error.fail.contains("500"));

        Result<JSONObject> bad = new Result<JSONObject>() { };
        HttpUtil.getInstance().request(base + "REST/bad", bad);
        bad.await();
        assertNull(bad.value);
        // Neither answer yields a value. Whichever callback runs, it must still run on the main
        // looper.
        assertTrue(bad.onMainThread);

        Result<JSONObject> notAnObject = new Result<JSONObject>() { };
        HttpUtil.getInstance().request(base + "REST/array", notAnObject);
        notAnObject.await();
        // An array answer to a callback typed for JSONObject yields no value.
        assertNull(notAnObject.value);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads in 4 KB chunks until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static class Result<T> extends HttpCallBack<T> {
        T value;
        String fail;
        boolean onMainThread;
        /**
         * Set last by either callback. await() checks it on the test thread that idles the main
         * looper, where the callbacks are delivered.
         */
        boolean done;

        @Override
        public void onSuccess(T t) {
            value = t;
            onMainThread = Looper.myLooper() == getMainLooper();
            done = true;
        }

        @Override
        public void onFail(String msg) {
            fail = msg;
            onMainThread = Looper.myLooper() == getMainLooper();
            done = true;
        }

        /** Runs the paused main looper until the answer is delivered there, for 10 s at most. */
        void await() throws InterruptedException {
            // The 10 ms sleep between idles gives the request thread time to post its answer.
            // After 10 s without an answer, the test fails with "no answer".
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
        }
    }
}

package com.eldaren.weclassapp.Utils;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Every server call goes through here, on the app's Volley queue, with the saved token in a
 * "token" header. The answer is read as the callback's type (JSONObject, or JSONArray for
 * createUpdateOther4Rec) and handed to it on the main thread; an HTTP error, no connection or an
 * answer that is not that JSON goes to onFail with a message to show.
 */
public class HttpUtil {
    private static final String BOUNDARY = "----WeClassFormBoundary";
    private static HttpUtil mInstance;

    public static synchronized HttpUtil getInstance() {
        if (mInstance == null) {
            mInstance = new HttpUtil();
        }
        return mInstance;
    }

    /** GET; the parameters are already in the url's query. */
    public <T> void request(String url, HttpCallBack<T> callBack) {
        send(Request.Method.GET, url, null, null, callBack);
    }

    /** POST of the params as a JSON object, like the app's own Volley calls send them. */
    public <T> void requestPost(String url, Map<String, Object> params, HttpCallBack<T> callBack) {
        byte[] body = new JSONObject(params).toString().getBytes(Charset.forName("UTF-8"));
        send(Request.Method.POST, url, body, "application/json; charset=utf-8", callBack);
    }

    /**
     * POST of the image to MyApplication.imageBaseUrl as multipart/form-data, in a part named
     * "file" under fileName. The answer carries success, newUuid, fileName and thumbnailUrl.
     */
    public void uploadBitmap(Bitmap bitmap, String fileName, HttpCallBack<JSONObject> callBack) {
        boolean png = fileName.toLowerCase().endsWith(".png");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            body.write(("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: " + (png ? "image/png" : "image/jpeg") + "\r\n\r\n").getBytes("UTF-8"));
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, body);
            body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            callBack.onFail(e.toString());
            return;
        }
        send(Request.Method.POST, MyApplication.imageBaseUrl, body.toByteArray(),
                "multipart/form-data; boundary=" + BOUNDARY, callBack);
    }

    private <T> void send(int method, String url, final byte[] body, final String contentType,
                          final HttpCallBack<T> callBack) {
        Request<T> request = new Request<T>(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onFail(failMessage(error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", MyApplication.getSavedToken(MyApplication.getApplication()));
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return contentType != null ? contentType : super.getBodyContentType();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return body;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    T result = (T) parse(text, callBack);
                    return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException | JSONException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                callBack.onSuccess(response);
            }
        };
        // Like the app's own Volley calls: 5 s, one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        request.setShouldCache(false);
        RequestQueueUtil.getRequestQueue(MyApplication.getApplication()).add(request);
    }

    /** The body read as the type the callback was declared with. */
    private static Object parse(String text, HttpCallBack<?> callBack) throws JSONException {
        Type type = callBack.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType
                && ((ParameterizedType) type).getActualTypeArguments()[0] == JSONArray.class) {
            return new JSONArray(text);
        }
        return new JSONObject(text);
    }

    private static String failMessage(VolleyError error) {
        if (error.networkResponse != null) {
            return "服务器错误（" + error.networkResponse.statusCode + "）";
        } else if (error instanceof ParseError) {
            return "服务器返回的数据有误";
        } else if (error instanceof TimeoutError) {
            return "网络连接超时";
        }
        return "网络连接失败";
    }
}

/*
 * Decides at launch where the user goes. It replays the last saved credentials to log in, online
 * against the login endpoint or offline against the copy in preferences, and it opens the login
 * screen when no credentials are stored or the server rejects the token. Alongside the login it
 * asks the server for the latest version notes. Two flags join these independent callbacks:
 * onLoginSuccess opens the class view only after the version request has answered, and
 * versionAnswered calls onLoginSuccess again if the login finished first, so the release note goes
 * with the intent either way.
 */
package com.eldaren.weclassapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.eldaren.weclassapp.Entities.UserInfo;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.NetWorkUtils;
import com.eldaren.weclassapp.Utils.StringUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Release note from the version response. It stays null when the request fails or the response
     * lacks androidVer, and it is passed as an extra in either case.
     */
    private String androidReleaseNote;
    // 登录成功后等版本信息返回，再把更新说明带给ClassViewActivity
    private boolean versionPending, signedIn;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 先取上次登陆的用户名与密码，利用现有的用户名与密码进行一次登陆操作
        SharedPreferences sharedPre = this.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (sharedPre != null) {
            final String username = sharedPre.getString("username", "");

            final String password = sharedPre.getString("password", "");

            // Both stored values default to empty, so a first launch goes straight to the login
            // screen.
            if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password))
                loginAction(username, password);
            else
                onLoginFailed();
        }

        // 取得最新的应用版本信息
        boolean netWorkAvailable = NetWorkUtils.isNetworkAvailable(this);
        // Without a network versionPending stays false, so a successful offline login goes ahead
        // without waiting.
        if (netWorkAvailable)
            fetchAppVersion();

    }

    // 访问服务器端，取得最新的应用版本说明
    private void fetchAppVersion() {
        //设置请求url
        String url = MyApplication.appBaseUrl + "REST/getAppVersion";
        final Uri.Builder builder = Uri.parse(url).buildUpon();
        String url1 = builder.toString();
        // Set before the request is sent, so a login that completes first waits in onLoginSuccess
        // instead of navigating without the note.
        versionPending = true;
        //请求并处理结果
        HttpUtil.getInstance().request(url1, new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {

                    // The note is read only when androidVer is present. A missing
                    // androidReleaseNote then throws JSONException, which is printed and leaves
                    // the field unchanged.
                    if (response.has("androidVer")) {
                        androidReleaseNote = response.getString("androidReleaseNote");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on both success and failure, so a waiting login is never blocked by the
                // version request.
                versionAnswered();
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.showLong(MainActivity.this, msg);
                versionAnswered();
            }
        });
    }

    private void versionAnswered() {
        // Clears the pending flag. If login already succeeded, it calls onLoginSuccess again,
        // which now passes its guard and navigates.
        versionPending = false;
        if (signedIn) onLoginSuccess();
    }

    /**
     * Credentials are saved before the request, so the next launch and offline login reuse them
     * even if this attempt fails.
     */
    private void loginAction(String username, String password) {
        // 保存本次登陆的用户名与密码
        MyApplication.saveLoginInfo(this, username, password);

        String url = MyApplication.appBaseUrl + "BIZREST/login";
        final Uri.Builder builder = Uri.parse(url).buildUpon();
        // Both credentials travel as query parameters, encoded by Uri.Builder.
        builder.appendQueryParameter("name", username);
        builder.appendQueryParameter("password", password);
        String url1 = builder.toString();

        //请求并处理结果
        boolean netWorkAvailable = NetWorkUtils.isNetworkAvailable(this);
        if (netWorkAvailable) {
            HttpUtil.getInstance().request(url1, new HttpCallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        String token = response.getString("token");
                        // The server signals rejection through the token value itself, and
                        // INVALID-0, INVALID-1 and INVALID-2 all lead to the login screen.
                        if (token.equals("INVALID-0") || token.equals("INVALID-2"))
                            onLoginFailed();
                        else if (token.equals("INVALID-1")) {
                            onLoginFailed();
                        } else {
                            ToastUtils.showShort(MainActivity.this, "登录成功");
                            // 保存token，以备整个应用使用
                            MyApplication.saveToken(MainActivity.this, token);
                            //获取object
                            Gson gs = new Gson();
                            // UserInfo is filled from the same JSON object that carried the token.
                            final UserInfo userInfo = gs.fromJson(response.toString(), UserInfo.class);
                            MyApplication.saveUserInfo(MainActivity.this, userInfo);
                            onLoginSuccess();
                        }
                    } catch (JSONException e) {
                        // A response without a token ends here, with no navigation.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String msg) {
                    // A request failure only shows a toast, and this activity stays open.
                    ToastUtils.showLong(MainActivity.this, msg);
                }
            });
        } else {
            // 没有网络时进行离线登陆
            boolean loginSuccess = MyApplication.verifyOfflineLoginInfo(this, username, password);

            // saveLoginInfo has just stored these same values, so this check compares them against
            // themselves.
            if (loginSuccess)
                onLoginSuccess();
            else
                ToastUtils.showLong(getBaseContext(), "登录失败，没有网络连接！");
        }
    }

    public void onLoginSuccess() {
        // Success is recorded before the guard so versionAnswered can resume navigation later.
        // finish runs before startActivity so this launch screen leaves the back stack.
        signedIn = true;
        if (versionPending) return;
        finish();
        Intent intent = new Intent(this, ClassViewActivity.class);
        intent.putExtra("androidReleaseNote", androidReleaseNote);
        startActivity(intent);
    }

    public void onLoginFailed() {
        // Starts the login screen without finishing this activity.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

}

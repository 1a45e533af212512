/*
 * Reads a name and password and checks them with the server, or, with no network, against the pair
 * stored on the device. It then fetches the app's release note and opens ClassViewActivity with
 * it, finishing itself. On a server login the token and the UserInfo read from the same answer are
 * stored as well.
 */
package com.eldaren.weclassapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.eldaren.weclassapp.Entities.UserInfo;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.NetWorkUtils;
import com.eldaren.weclassapp.Utils.StringUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Sign-in by hand, when the saved name and password are missing or refused, and after log-out.
 * The same BIZREST/login call as MainActivity; the pair is saved only once the server takes it.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText nameText;
    private EditText passwordText;
    private Button loginButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        nameText = (EditText) findViewById(R.id.login_name);
        passwordText = (EditText) findViewById(R.id.login_password);
        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed but the password is not, so spaces around a password count
                // as part of it.
                String username = nameText.getText().toString().trim();
                String password = passwordText.getText().toString();
                // An empty field ends the tap with a toast; no request is sent.
                if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
                    ToastUtils.showShort(LoginActivity.this, R.string.login_empty);
                } else {
                    loginAction(username, password);
                }
            }
        });
    }

    private void loginAction(final String username, final String password) {
        if (!NetWorkUtils.isNetworkAvailable(this)) {
            // 没有网络时用本机之前保存的帐号进行离线登陆
            if (MyApplication.verifyOfflineLoginInfo(this, username, password))
                onLoginSuccess();
            else
                ToastUtils.showLong(this, "登录失败，没有网络连接！");
            // Returning here keeps the server request below from being tried offline;
            // onLoginSuccess also sees no network and opens the classes without a note.
            return;
        }

        String url = MyApplication.appBaseUrl + "BIZREST/login";
        final Uri.Builder builder = Uri.parse(url).buildUpon();
        // appendQueryParameter encodes each value, so characters such as "&" or spaces in the
        // password can't break the query.
        builder.appendQueryParameter("name", username);
        builder.appendQueryParameter("password", password);

        // Disabled so a second tap can't send a second login while this one is pending; both
        // callbacks turn it back on.
        loginButton.setEnabled(false);
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Re-enabled before parsing, so the form stays usable even when the answer lacks a
                // token.
                loginButton.setEnabled(true);
                try {
                    String token = response.getString("token");
                    // These three values mean the server refused the pair; any other token is
                    // taken as a successful login.
                    if (token.equals("INVALID-0") || token.equals("INVALID-1") || token.equals("INVALID-2")) {
                        ToastUtils.showLong(LoginActivity.this, R.string.login_refused);
                    } else {
                        ToastUtils.showShort(LoginActivity.this, "登录成功");
                        // 保存token，以备整个应用使用
                        MyApplication.saveToken(LoginActivity.this, token);
                        UserInfo userInfo = new Gson().fromJson(response.toString(), UserInfo.class);
                        MyApplication.saveUserInfo(LoginActivity.this, userInfo);
                        // 保存本次登陆的用户名与密码，下次启动时自动登陆
                        MyApplication.saveLoginInfo(LoginActivity.this, username, password);
                        onLoginSuccess();
                    }
                } catch (JSONException e) {
                    // A missing "token" field ends here: nothing is shown and the form stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                loginButton.setEnabled(true);
                ToastUtils.showLong(LoginActivity.this, msg);
            }
        });
    }

    private void onLoginSuccess() {
        // Offline there is no version to fetch, so the class list opens at once with no note.
        if (!NetWorkUtils.isNetworkAvailable(this)) {
            showClasses(null);
            return;
        }
        // 与MainActivity一样，取得最新的应用版本说明，带给ClassViewActivity
        HttpUtil.getInstance().request(MyApplication.appBaseUrl + "REST/getAppVersion", new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // The note is passed only when the answer has "androidVer"; without it, or without
                // "androidReleaseNote", the extra is null.
                showClasses(response.has("androidVer") ? response.optString("androidReleaseNote", null) : null);
            }

            @Override
            public void onFail(String msg) {
                showClasses(null);
            }
        });
    }

    private void showClasses(String androidReleaseNote) {
        // Finishing first takes the login screen off the back stack, so Back from the class list
        // does not return to it.
        finish();
        Intent intent = new Intent(this, ClassViewActivity.class);
        intent.putExtra("androidReleaseNote", androidReleaseNote);
        startActivity(intent);
    }
}

/*
 * Runs OAuth authorization with the Weibo SDK as soon as the activity is created, and handles the
 * result in AuthListener. On success the listener parses the token from the callback bundle into
 * the shared accessToken field, saves it under the "share_sp" preferences and through the
 * package-level AccessTokenKeeper, shows a toast and opens MainActivity. readAccessToken rebuilds
 * a token from the same three preference keys, so onCreate can report a token saved on an earlier
 * run. Authorization is started before that stored token is read.
 */
package com.BravoZa.boinradio.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.boinradio.R;
import com.BravoZa.boinradio.activity.MainActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Oauthsina extends Activity {
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onCancel() {
            showMes("cancel");
        }

        @Override
        public void onWeiboException(WeiboException e) {
            showMes("Auth Exception!" + e.getMessage());
        }

        @Override
        public void onComplete(Bundle bundle) {
            // The token is only saved and MainActivity only opened when the parsed session is
            // valid; an invalid result ends silently with no toast.
            accessToken = Oauth2AccessToken.parseAccessToken(bundle);
            if (accessToken.isSessionValid()) {
                updateTokenView(false);
                Log.i("test", "accessToken received");
                // 保存
                getSharedPrefence(Oauthsina.this, accessToken);
                // The fully qualified name is needed because the nested AccessTokenKeeper class
                // shadows the package class of the same name and has no writeAccessToken method.
                com.BravoZa.boinradio.weibo.AccessTokenKeeper.writeAccessToken(Oauthsina.this, accessToken);
                showMes(getString(R.string.weibosdk_demo_toast_auth_success));
                Intent intent = new Intent(Oauthsina.this, MainActivity.class);
                // MainActivity receives the fixed extra "is" = 1 on this path.
                intent.putExtra("is", 1);
                startActivity(intent);
            }

        }

    }

    public interface Constants {
        /**
         * 应用的 APP_KEY
         */
        public static final String APP_KEY = "YOUR_APP_KEY";

        /**
         * 应用的授权回调页
         */
        public static final String REDIRECT_URL = "http://www.baidu.com";

        /**
         * Scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数，多个 Scope 权限用逗号分隔。
         */
        public static final String SCOPE =
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog,invitation_write";
    }

    SharedPreferences sp;
    WeiboAuth weiboAuth;
    Oauth2AccessToken accessToken = null;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView btn = new TextView(this);
        setContentView(btn);

        shareToSinaMicroblog();// 微博登录
        // With nothing stored yet, the token is built from the default values in readAccessToken.
        accessToken = Oauthsina.readAccessToken(this);
        if (accessToken.isSessionValid()) {
            updateTokenView(true);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void shareToSinaMicroblog() {
        weiboAuth = new WeiboAuth(this, Constants.APP_KEY,
                Constants.REDIRECT_URL, Constants.SCOPE);
        // The result arrives later through the AuthListener callbacks, not as a return value.
        weiboAuth.anthorize(new AuthListener());

    }


    public class AccessTokenKeeper {


        private static final String PREFERENCES_NAME = "share_sp";


        private static final String KEY_UID = "uid";


        private static final String KEY_ACCESS_TOKEN = "access_token";


        private static final String KEY_EXPIRES_IN = "expires_in";



    }

    /**
     * Quietly does nothing if either argument is null. It writes the token, uid and expiry under
     * the same keys that readAccessToken reads. commit writes synchronously before returning.
     */
    public void getSharedPrefence(Context mContext,
                                  Oauth2AccessToken accessToken) {
        if (mContext == null || accessToken == null) {
            return;
        }

        sp = mContext
                .getSharedPreferences("share_sp", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("access_token", accessToken.getToken());
        editor.putString("uid", accessToken.getUid());
        editor.putLong("expires_in", accessToken.getExpiresTime());
        editor.commit();
    }

    /**
     * Returns null only for a null context. Each missing key falls back to an empty string, or 0
     * for the expiry time.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {

        Oauth2AccessToken token = null;
        if (context == null) {
            return null;
        }
        token = new Oauth2AccessToken();
        SharedPreferences pref = context.getSharedPreferences(
                "share_sp", Context.MODE_APPEND);
        token.setUid(pref.getString("uid", ""));
        token.setToken(pref.getString("access_token", ""));
        token.setExpiresTime(pref.getLong("expires_in", 0));

        return token;
    }
    private void updateTokenView(boolean hasExisted) {

        // The expiry value is passed to Date as epoch milliseconds and formatted in the device's
        // default time zone.
        String date =
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(
                        accessToken.getExpiresTime()));
        String format = getString(R.string.weibosdk_demo_token_to_string_format_1);
        String message = String.format(format, accessToken.getToken(), date);

        Log.i("result", "===token expires====" + date);

        // The already-stored notice is prefixed only when called from onCreate; the onComplete
        // path passes false.
        if (hasExisted) {
            message = getString(R.string.weibosdk_demo_token_has_existed)
                    + "\n" + message;
        }

    }
    public void showMes(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

}

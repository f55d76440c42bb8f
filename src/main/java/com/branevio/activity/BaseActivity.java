/*
 * Base class for the screens, holding shared helpers for MD5 signing, form parameters,
 * asynchronous HTTP, toasts and dialogs. A subclass builds {name, value} rows, signs them with md5
 * and wraps them with getHttpParams. It then calls sendAsyncHttpRequestPayUrl with its own request
 * code. The JSON reply is reduced to its code, message and data as strings and passed on the main
 * thread to the overridable onExchange. Failures go to httpError, which by default dismisses the
 * loading dialog. Dialog buttons call back dialogOK or dialogCancel with the dialog id.
 */
package com.branevio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.branevio.bean.LoginBean;
import com.branevio.callback.DialogCallback;
import com.branevio.utils.ToastUtil;
import com.branevio.view.LoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

import cz.msebera.android.httpclient.Header;

/**
 * 所有界面的基类：签名、请求、提示与对话框
 */
public class BaseActivity extends FragmentActivity implements DialogCallback {

    /** 上次登录返回的账户列表（登录页填入，切换账户页读取） */
    public static ArrayList<LoginBean> userDatalist = new ArrayList<LoginBean>();
    /** 微信支付发起页面的标记 */
    public static String payTag = "";

    /**
     * Both fields are set to this in onCreate, so they are null until super.onCreate has run.
     */
    public Activity _activity;
    public Context context;
    public HashMap<String, String> _jsonData;
    public AlertDialog viewDialog;

    /**
     * Holds the last id passed to checkClick and the time it was accepted, separately for each
     * activity instance.
     */
    private int lastClickId = -1;
    private long lastClickTime;

    /** 请求结果回调（BaseActivity 与 BaseFragment 共用） */
    public interface Reply {
        /**
         * which is the request code the caller passed in, so one screen can tell its different
         * requests apart.
         */
        void onExchange(HashMap<String, String> map, int which);

        /**
         * Called without details, both for network failures and for bodies that are not a JSON
         * object.
         */
        void httpError();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activity = this;
        context = this;
    }

    /** MD5，小写十六进制 */
    public static String md5(String text) {
        try {
            // Hashing UTF-8 bytes gives the same digest whatever the device's default charset is.
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff stops negative bytes from printing sign-extended, and %02x
                // pads each byte to two characters. The 16 digest bytes therefore always give 32
                // lowercase hex characters, which callers upper-case for chkValue.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Failures are rethrown unchecked, so callers never handle a checked exception.
            throw new RuntimeException(e);
        }
    }

    /** 应用版本名 */
    public static String versionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any lookup failure yields an empty version name instead of an exception.
            return "";
        }
    }

    public String getVersion() {
        return versionName(this);
    }

    /** {name, value} 行转请求参数，空行跳过 */
    public static RequestParams getHttpParams(String[][] rows) {
        RequestParams params = new RequestParams();
        for (String[] row : rows) {
            // Skips null rows and rows whose name is null, such as unfilled rows of a new
            // String[n][2].
            if (row != null && row[0] != null) {
                params.put(row[0], row[1]);
            }
        }
        return params;
    }

    /**
     * 异步请求 baseUrl+path；应答 {code, message, data} 以文本交给 reply.onExchange（主线程），
     * 连接失败或应答不是 JSON 时调用 reply.httpError()
     */
    public static void request(Context ctx, String path, String baseUrl, RequestParams params, String method,
                               final int which, int timeoutMs, final Reply reply) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(timeoutMs);
        // With zero retries, a timed-out POST such as an order submission is never sent a second
        // time by the client.
        client.setMaxRetriesAndTimeout(0, timeoutMs);
        // Binding the handler to the main looper makes both callbacks run on the UI thread, so
        // Reply implementations can update views.
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] body) {
                HashMap<String, String> map = new HashMap<String, String>();
                try {
                    // A null or empty body makes the JSONObject constructor throw, and that is
                    // reported as an HTTP error.
                    JSONObject json = new JSONObject(body == null ? "" : new String(body, StandardCharsets.UTF_8));
                    for (String key : new String[]{"code", "message", "data"}) {
                        // Absent keys and JSON nulls are left out, so map.get returns null for
                        // them. An object or array under data is stored as its JSON text, which
                        // the screens parse again.
                        if (json.has(key) && !json.isNull(key)) {
                            map.put(key, json.get(key).toString());
                        }
                    }
                } catch (JSONException e) {
                    // Returns here so that onExchange is never called after httpError.
                    reply.httpError();
                    return;
                }
                reply.onExchange(map, which);
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
                // Non-2xx statuses, timeouts and connection errors all end here.
                reply.httpError();
            }
        };
        // Only "get", in any letter case, sends a GET. Any other method, including null, sends a
        // POST.
        if ("get".equalsIgnoreCase(method)) {
            client.get(ctx, baseUrl + path, params, handler);
        } else {
            client.post(ctx, baseUrl + path, params, handler);
        }
    }

    /**
     * The unused argument is never read. Replies are routed back to this activity's onExchange and
     * httpError.
     */
    public void sendAsyncHttpRequestPayUrl(String path, String baseUrl, RequestParams params, String method,
                                           Object unused, int which, int timeoutMs) {
        request(this, path, baseUrl, params, method, which, timeoutMs, new Reply() {
            @Override
            public void onExchange(HashMap<String, String> map, int which) {
                BaseActivity.this.onExchange(map, which);
            }

            @Override
            public void httpError() {
                BaseActivity.this.httpError();
            }
        });
    }

    /** 请求应答 */
    public void onExchange(HashMap<String, String> map, int which) {
    }

    /** 请求失败：收起加载框 */
    protected void httpError() {
        // Subclasses that override this should still dismiss the loading dialog that was shown
        // before the request.
        LoadingDialog.getInstance().dismiss();
    }

    /** duration 可为 Toast.LENGTH_* 或毫秒 */
    public void showToast(Context ctx, String msg, int duration) {
        ToastUtil.show(ctx, msg, duration);
    }

    /** 单按钮对话框，确定回调 dialogOK(id) */
    public static void alert(Context ctx, String msg, String title, final int id, String ok, final DialogCallback callback) {
        // The dialog can't be cancelled, so the only way to leave it is the button, which always
        // calls dialogOK.
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setCancelable(false)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.dialogOK(id);
                    }
                }).show();
    }

    /** 双按钮对话框，确定回调 dialogOK(id)，取消回调 dialogCancel(id) */
    public static void confirm(Context ctx, String msg, String title, final int id, String ok, String cancel,
                               boolean cancelable, final DialogCallback callback) {
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setCancelable(cancelable)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.dialogOK(id);
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.dialogCancel(id);
                    }
                }).show();
    }

    public void showDialogOK(Context ctx, String msg, String title, int id, String ok) {
        alert(ctx, msg, title, id, ok, this);
    }

    public void showDialogOKCancel(Context ctx, String msg, String title, int id, String ok, String cancel,
                                   boolean cancelable) {
        confirm(ctx, msg, title, id, ok, cancel, cancelable, this);
    }

    /** 收起加载框 */
    public void dialogDismiss() {
        LoadingDialog.getInstance().dismiss();
    }

    /** 防重复点击：同一 id 一秒内再次点击返回 false */
    public boolean checkClick(int id) {
        // A click with the same id less than 1000 ms after the last accepted click is rejected,
        // and rejected clicks do not reset the time. For clicks at 0, 600 and 1100 ms the results
        // are true, false, true. Any different id is accepted at once.
        long now = System.currentTimeMillis();
        if (id == lastClickId && now - lastClickTime < 1000) {
            return false;
        }
        lastClickId = id;
        lastClickTime = now;
        return true;
    }

    /**
     * The default does nothing; subclasses override it to act on their dialog ids.
     */
    @Override
    public void dialogOK(int dialogId) {
    }

    @Override
    public void dialogCancel(int dialogId) {
    }
}

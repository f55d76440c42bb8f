/*
 * Gives the home fragments the same request, toast and dialog helpers as activities, by forwarding
 * each call to static methods on BaseActivity. A request's reply comes back through an anonymous
 * BaseActivity.Reply that calls this fragment's onExchange or httpError, which subclasses
 * override. Dialogs are given this fragment as their DialogCallback, so button presses return to
 * dialogOK or dialogCancel with the id passed in.
 */
package com.branevio.home;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.branevio.activity.BaseActivity;
import com.branevio.callback.DialogCallback;
import com.branevio.utils.ToastUtil;
import com.branevio.view.LoadingDialog;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

/**
 * 首页各 Fragment 的基类，请求与对话框沿用 BaseActivity 的实现
 */
public class BaseFragment extends Fragment implements DialogCallback {

    public String digest(String text) {
        return BaseActivity.md5(text);
    }

    public RequestParams buildParams(String[][] rows) {
        return BaseActivity.getHttpParams(rows);
    }

    /**
     * getActivity() returns null while the fragment is not attached. The version lookup runs
     * against whatever it returns.
     */
    public String getAppVersion() {
        return BaseActivity.versionName(getActivity());
    }

    /**
     * The which value travels with the request and comes back in onExchange, so one fragment can
     * tell several replies apart. The context is passed in explicitly rather than taken from
     * getActivity().
     */
    public void sendRequest(String path, String baseUrl, RequestParams params, String method, Object unused,
                            int which, int timeoutMs, Context ctx) {
        BaseActivity.request(ctx, path, baseUrl, params, method, which, timeoutMs, new BaseActivity.Reply() {
            @Override
            public void onExchange(HashMap<String, String> map, int which) {
                BaseFragment.this.onExchange(map, which);
            }

            @Override
            public void httpError() {
                BaseFragment.this.httpError();
            }
        });
    }

    /** 请求应答 */
    public void onExchange(HashMap<String, String> map, int which) {
    }

    /** 请求失败：收起加载框 */
    protected void httpError() {
        // Subclasses that override httpError should call super, or the loading dialog stays on
        // screen after a failure.
        LoadingDialog.getInstance().dismiss();
    }

    public void showToast(Context ctx, String msg, int duration) {
        ToastUtil.show(ctx, msg, duration);
    }

    public void showDialog(Context ctx, String msg, String title, int id, String ok) {
        // This fragment becomes the dialog's callback, so the given id returns in dialogOK when
        // the button is pressed.
        BaseActivity.alert(ctx, msg, title, id, ok, this);
    }

    public void showConfirm(Context ctx, String msg, String title, int id, String ok, String cancel,
                            boolean cancelable) {
        // cancelable is passed through to the dialog unchanged, and both buttons report back with
        // the same id.
        BaseActivity.confirm(ctx, msg, title, id, ok, cancel, cancelable, this);
    }

    @Override
    public void dialogOK(int dialogId) {
    }

    @Override
    public void dialogCancel(int dialogId) {
    }
}

/*
 * Keeps at most one progress dialog through a shared, lazily created instance. show always closes
 * the previous dialog before it builds a new one for the given context. It also remembers that
 * context so dismiss can tell whether the owning activity is gone. Touching outside the dialog
 * does not close it.
 */
package com.branevio.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的加载框
 */
public class LoadingDialog {

    private static LoadingDialog instance;

    private ProgressDialog dialog;
    private Context owner;

    public static synchronized LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    /** 显示加载框，先关闭之前的 */
    public void show(Context context, String message) {
        dismiss();
        owner = context;
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /** 关闭加载框；没有显示或所属界面已销毁时不做任何事 */
    public void dismiss() {
        ProgressDialog old = dialog;
        // The field is cleared before any check, so a second dismiss, or one after the owner died,
        // finds nothing to do.
        dialog = null;
        if (old == null || !old.isShowing()) {
            return;
        }
        // If the owning activity is already destroyed, the dialog is left alone rather than
        // dismissed.
        if (owner instanceof Activity && ((Activity) owner).isDestroyed()) {
            return;
        }
        old.dismiss();
    }
}

/*
 * Builds a non-cancelable update prompt and records in the PUBLIC_PARAMS preferences which version
 * was offered. The upgrade button opens the download URL in whatever app handles it. When the
 * update is not forced, a second button sets appUpdateStadus to 1 and then hands control to the
 * listener. Callers create the dialog first and call show afterwards.
 */
package com.branevio.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * 版本更新对话框：记下提示过的版本（PUBLIC_PARAMS 的 latestVersion），
 * 选择“以后再说”时记 appUpdateStadus=1，同一版本不再提示，并继续登录
 */
public class UpdateDialog {

    /**
     * Called only from the second button, after the flag has been saved.
     */
    public interface UpdateDialogListener {
        void tomain();
    }

    private AlertDialog dialog;

    public static UpdateDialog create(final Context context, final String url, String description, String version,
                                      boolean isForce, final UpdateDialogListener listener) {
        // commit writes synchronously, so the version and the reset flag are on disk before the
        // dialog exists; every create resets appUpdateStadus to 0.
        final SharedPreferences sp = context.getSharedPreferences("PUBLIC_PARAMS", Context.MODE_PRIVATE);
        sp.edit().putString("latestVersion", version).putInt("appUpdateStadus", 0).commit();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + version)
                .setMessage(description)
                .setCancelable(false)
                .setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                });
        // A forced update gets no second button, and setCancelable(false) blocks the back key as
        // well, leaving the upgrade button as the only way out.
        if (!isForce) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    sp.edit().putInt("appUpdateStadus", 1).commit();
                    listener.tomain();
                }
            });
        }
        UpdateDialog updateDialog = new UpdateDialog();
        updateDialog.dialog = builder.create();
        return updateDialog;
    }

    public void show() {
        dialog.show();
    }
}

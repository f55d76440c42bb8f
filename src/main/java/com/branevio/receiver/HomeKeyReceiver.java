/*
 * Records when the user leaves the app with the Home or recent-apps key, using the
 * close-system-dialogs broadcast. For either reason it stores the current time in milliseconds as
 * a string under outTime and sets OUT and HOMEOUT to true in the onbackground store.
 */
package com.branevio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branevio.utils.SharedPrefs;

public class HomeKeyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            // A missing reason, or any reason other than these two, writes nothing.
            if (reason != null) {
                if (reason.equals("homekey")) {// home键
                    SharedPrefs prefs = new SharedPrefs(context, "onbackground");
                    prefs.put("outTime", System.currentTimeMillis() + "");
                    prefs.put("OUT", true);
                    prefs.put("HOMEOUT", true);
                } else if (reason.equals("recentapps")) {// 最近任务键
                    SharedPrefs prefs = new SharedPrefs(context, "onbackground");
                    prefs.put("outTime", System.currentTimeMillis() + "");
                    prefs.put("OUT", true);
                    prefs.put("HOMEOUT", true);
                }
            }
        }
    }
}

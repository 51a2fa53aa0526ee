/*
 * Stand-in for the AutoUpdateApk auto-update client (com.renrevia.statussaverpro.autoupdateapk),
 * which asks an update server for a newer APK and tells its observers with the String messages
 * "autoupdate_have_update" and "autoupdate_got_update". No update server is here, so this
 * stand-in asks nothing: it keeps the observers that register (java.util.Observable) and, with no
 * update ever found, never notifies them.
 */
package com.renrevia.statussaverpro.autoupdateapk;

import android.content.Context;

import java.util.Observable;

public class AutoUpdateApk extends Observable {
    public AutoUpdateApk(Context context) {
        // The real client would start asking its server from here; there is none to ask.
    }
}

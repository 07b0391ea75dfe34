package com.sanojpunchihewa.updatemanager;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.play.core.e.c_2;
import com.google.android.play.core.e.i;

/**
 * Stand-in for the in-app update library and the app store behind it (neither can be had here).
 * The store always answers that no update is available: its answer is a task completed through
 * com.google.android.play.core.e, so the app's listeners run on it. Mode 0 is a flexible update,
 * mode 1 an immediate one.
 */
public class UpdateManager {
    /** The manager made last; the app reads its mode and store on resume. */
    public static UpdateManager a;

    /** The update mode. */
    public int b;

    /** The app store that answers about updates. */
    public final Store c;

    /** The store's answer to the last start(). */
    public c_2<com.google.android.play.core.a.a_2> d;

    final Activity activity;

    private UpdateManager(Activity activity) {
        this.activity = activity;
        this.c = new Store(activity);
    }

    public static UpdateManager a(Activity activity) {
        a = new UpdateManager(activity);
        return a;
    }

    /** Sets the update mode. */
    public UpdateManager a(int mode) {
        b = mode;
        return this;
    }

    /** Asks the store for an update and, when there is one, starts it in the current mode. */
    public void a() {
        d = c.a();
        d.a(b == 0 ? new UpdateManager$3(this) : new UpdateManager$4(this));
    }

    /** Receives the version facts of the store's answer. */
    public interface a_2 {
        default void a(int availableVersionCode) {
        }

        default void b(int stalenessDays) {
        }
    }

    /** The store: it lists no newer version than the installed one. */
    public static final class Store {
        private final Activity activity;

        Store(Activity activity) {
            this.activity = activity;
        }

        /** The store's update information for this app, as a completed task. */
        public c_2<com.google.android.play.core.a.a_2> a() {
            int installed = 0;
            try {
                PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                installed = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("UpdateManager", e);
            }
            i<com.google.android.play.core.a.a_2> source = new i<>();
            source.a(new com.google.android.play.core.a.a_2(
                    com.google.android.play.core.a.a_2.UPDATE_NOT_AVAILABLE, installed, -1));
            return source.a;
        }

        /** Would start the store's update flow; nothing can be installed here. */
        void startUpdate(int mode) {
            Log.i("UpdateManager", "update flow in mode " + mode + " is not available here");
        }
    }
}

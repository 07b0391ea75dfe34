package com.sanojpunchihewa.updatemanager;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskCompletionSource;

/**
 * Stand-in for the in-app update library and the app store behind it (neither can be had here).
 * The store always answers that no update is available: its answer is a task completed through
 * com.google.android.play.core.tasks, so the app's listeners run on it. Mode 0 is a flexible
 * update, mode 1 an immediate one.
 */
public class UpdateManager {
    /** The manager made last; the app reads its mode and store on resume. */
    public static UpdateManager instance;

    /** The update mode. */
    public int mode;

    /** The app store that answers about updates. */
    public final AppUpdateManager appUpdateManager;

    /** The store's answer to the last start(). */
    public Task<AppUpdateInfo> appUpdateInfoTask;

    private UpdateManager(Activity activity) {
        this.appUpdateManager = new AppUpdateManager(activity);
    }

    public static UpdateManager Builder(Activity activity) {
        instance = new UpdateManager(activity);
        return instance;
    }

    /** Sets the update mode. */
    public UpdateManager mode(int mode) {
        this.mode = mode;
        return this;
    }

    /** Asks the store for an update and, when there is one, starts it in the current mode. */
    public void start() {
        appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new ContinueUpdate(this, mode));
    }

    /** Hands the version facts of the store's answer to the listener. */
    public void addUpdateInfoListener(final UpdateInfoListener listener) {
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo info) {
                listener.onReceiveVersionCode(info.availableVersionCode());
                listener.onReceiveStalenessDays(info.clientVersionStalenessDays());
            }
        });
    }

    /** Receives the version facts of the store's answer. */
    public interface UpdateInfoListener {
        default void onReceiveVersionCode(int availableVersionCode) {
        }

        default void onReceiveStalenessDays(int stalenessDays) {
        }
    }

    /** Continues an update in the given mode when the store's answer says that one is available. */
    public static final class ContinueUpdate implements OnSuccessListener<AppUpdateInfo> {
        private final UpdateManager manager;
        private final int mode;

        public ContinueUpdate(UpdateManager manager, int mode) {
            this.manager = manager;
            this.mode = mode;
        }

        @Override
        public void onSuccess(AppUpdateInfo info) {
            if (info.updateAvailability() == AppUpdateInfo.UPDATE_AVAILABLE) {
                manager.appUpdateManager.startUpdate(mode);
            }
        }
    }

    /** The store: it lists no newer version than the installed one. */
    public static final class AppUpdateManager {
        private final Activity activity;

        AppUpdateManager(Activity activity) {
            this.activity = activity;
        }

        /** The store's update information for this app, as a completed task. */
        public Task<AppUpdateInfo> getAppUpdateInfo() {
            int installed = 0;
            try {
                PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                installed = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("UpdateManager", e);
            }
            TaskCompletionSource<AppUpdateInfo> source = new TaskCompletionSource<>();
            source.trySetResult(new AppUpdateInfo(AppUpdateInfo.UPDATE_NOT_AVAILABLE, installed, -1));
            return source.task;
        }

        /** Would start the store's update flow; nothing can be installed here. */
        void startUpdate(int mode) {
            Log.i("UpdateManager", "update flow in mode " + mode + " is not available here");
        }
    }
}

package com.sanojpunchihewa.updatemanager;

import com.google.android.play.core.e.a_2;

/**
 * Part of the in-app update stand-in: hands the version facts of the store's answer to the app's
 * listener.
 */
public final class UpdateManager$6 implements a_2<com.google.android.play.core.a.a_2> {
    private final UpdateManager.a_2 listener;

    public UpdateManager$6(UpdateManager manager, UpdateManager.a_2 listener) {
        this.listener = listener;
    }

    @Override
    public void a(com.google.android.play.core.a.a_2 info) {
        listener.a(info.availableVersionCode());
        listener.b(info.clientVersionStalenessDays());
    }
}

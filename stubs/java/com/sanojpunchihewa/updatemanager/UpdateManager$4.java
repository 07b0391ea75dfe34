package com.sanojpunchihewa.updatemanager;

import com.google.android.play.core.e.a_2;

/**
 * Part of the in-app update stand-in: continues a immediate update when the store's answer
 * says that one is available.
 */
public final class UpdateManager$4 implements a_2<com.google.android.play.core.a.a_2> {
    private final UpdateManager manager;

    public UpdateManager$4(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(com.google.android.play.core.a.a_2 info) {
        if (info.updateAvailability() == com.google.android.play.core.a.a_2.UPDATE_AVAILABLE) {
            manager.c.startUpdate(1);
        }
    }
}

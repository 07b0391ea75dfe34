package com.google.android.play.core.appupdate;

/**
 * Stand-in for the app store's update information (the store can't be had here): what the store
 * says about a newer version of the app.
 */
public final class AppUpdateInfo {
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;

    private final int updateAvailability;
    private final int availableVersionCode;
    private final int clientVersionStalenessDays;

    public AppUpdateInfo(int updateAvailability, int availableVersionCode, int clientVersionStalenessDays) {
        this.updateAvailability = updateAvailability;
        this.availableVersionCode = availableVersionCode;
        this.clientVersionStalenessDays = clientVersionStalenessDays;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int availableVersionCode() {
        return availableVersionCode;
    }

    public int clientVersionStalenessDays() {
        return clientVersionStalenessDays;
    }
}

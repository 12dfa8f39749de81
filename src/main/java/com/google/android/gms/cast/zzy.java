package com.google.android.gms.cast;

/**
 * Passes the settings captured at construction to access$5100 when run. The same object reference
 * is kept, not a copy.
 */
final class zzy implements Runnable {
    private final CastRemoteDisplayLocalService zzcg;
    private final CastRemoteDisplayLocalService.NotificationSettings zzcj;

    zzy(CastRemoteDisplayLocalService castRemoteDisplayLocalService, CastRemoteDisplayLocalService.NotificationSettings notificationSettings) {
        this.zzcg = castRemoteDisplayLocalService;
        this.zzcj = notificationSettings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$5100(this.zzcg, this.zzcj);
    }
}

package com.google.android.gms.cast;

/**
 * Passes the boolean captured at construction to access$5300, so the value is fixed when this is
 * created.
 */
final class zzx implements Runnable {
    private final CastRemoteDisplayLocalService zzcg;
    private final boolean zzcm;

    zzx(CastRemoteDisplayLocalService castRemoteDisplayLocalService, boolean value) {
        this.zzcg = castRemoteDisplayLocalService;
        this.zzcm = value;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$5300(this.zzcg, this.zzcm);
    }
}

/*
 * Captures a service and a boolean so that access$5300 is called with both later, on whichever
 * thread runs this.
 */
package com.google.android.gms.cast;

final class zzx implements Runnable {
    private final CastRemoteDisplayLocalService service;
    private final boolean stopService;

    zzx(CastRemoteDisplayLocalService castRemoteDisplayLocalService, boolean value) {
        this.service = castRemoteDisplayLocalService;
        this.stopService = value;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$5300(this.service, this.stopService);
    }
}

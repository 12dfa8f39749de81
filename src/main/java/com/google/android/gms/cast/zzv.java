/*
 * When run, it passes a message containing the service's zzcb flag to access$5200. If that flag is
 * false, it passes a second message to access$5600 and calls stopSelf on the service.
 */
package com.google.android.gms.cast;

final class zzv implements Runnable {
    private final CastRemoteDisplayLocalService service;

    zzv(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$5200(this.service, "onCreate after delay. The local service been started: " + this.service.zzcb);
        if (!this.service.zzcb) {
            CastRemoteDisplayLocalService.access$5600(this.service, "The local service has not been been started, stopping it");
            this.service.stopSelf();
        }
    }
}

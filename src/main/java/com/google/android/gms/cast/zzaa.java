/*
 * Completion listener for a task, holding a CastRemoteDisplayLocalService. On either outcome it
 * passes a message to access$5200. On failure it also sends status 2202 to the callback in zzbq
 * when one is present. In both cases it then calls access$5500 with null.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private final CastRemoteDisplayLocalService service;

    zzaa(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            CastRemoteDisplayLocalService.access$5200(this.service, "remote display stopped");
        } else {
            CastRemoteDisplayLocalService.access$5200(this.service, "Unable to stop the remote display, result unsuccessful");
            if (this.service.zzbq.get() != null) {
                this.service.zzbq.get().onRemoteDisplaySessionError(new Status(2202));
            }
        }
        CastRemoteDisplayLocalService.access$5500(this.service, null);
    }
}

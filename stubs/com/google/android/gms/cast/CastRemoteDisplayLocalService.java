// Plain stand-in host for com.google.android.gms.cast.CastRemoteDisplayLocalService, so the
// project's own helper classes zzaa, zzv, zzx and zzy of this package compile: a Service that binds
// nothing, with the fields and static accessors those classes reach.
package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

public class CastRemoteDisplayLocalService extends Service {
    private static final String TAG = "CastRemoteDisplayLocalService";

    WeakReference<Callbacks> zzbq = new WeakReference<>(null);
    boolean zzcb;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static void access$5100(CastRemoteDisplayLocalService service, NotificationSettings settings) {
    }

    static void access$5200(CastRemoteDisplayLocalService service, String message) {
        Log.d(TAG, message);
    }

    static void access$5300(CastRemoteDisplayLocalService service, boolean stopService) {
    }

    static void access$5500(CastRemoteDisplayLocalService service, Object display) {
    }

    static void access$5600(CastRemoteDisplayLocalService service, String message) {
        Log.e(TAG, message);
    }

    public interface Callbacks {
        void onRemoteDisplaySessionError(Status errorReason);
    }

    public static class NotificationSettings {
    }
}

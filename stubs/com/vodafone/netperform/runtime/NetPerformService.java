// Plain stand-in for the NetPerform runtime's service, the host that com.tm runs in: it only hands
// out the running Application, which it finds through android.app.ActivityThread.
package com.vodafone.netperform.runtime;

import android.app.Application;

public class NetPerformService {

    /** The running Application, or null while the process has none yet. */
    public static Application getApplicationFromService() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Application) activityThread.getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}

// Small working replacement for ua.eshcherbinock.reachability.Reachability on ConnectivityManager:
// while the notifier runs it watches connectivity changes and tells its listeners, on the main
// thread, whether the active network is connected (first the current state, then each change).
package ua.eshcherbinock.reachability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Reachability {
    public enum State {
        REACHABLE, NOT_REACHABLE
    }

    public interface Listener {
        void onReachabilityChanged(State state);
    }

    private final Context context;
    private final List<Listener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private State lastState;
    private boolean notifying;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            report(false);
        }
    };

    public Reachability(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void startNotifier() {
        if (notifying) return;
        notifying = true;
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        report(true);
    }

    public void stopNotifier() {
        if (!notifying) return;
        notifying = false;
        context.unregisterReceiver(receiver);
    }

    private void report(boolean always) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        State state = info != null && info.isConnected() ? State.REACHABLE : State.NOT_REACHABLE;
        if (!always && state == lastState) return;
        lastState = state;
        mainHandler.post(() -> {
            if (!notifying) return;
            for (Listener listener : new ArrayList<>(listeners)) listener.onReachabilityChanged(state);
        });
    }
}

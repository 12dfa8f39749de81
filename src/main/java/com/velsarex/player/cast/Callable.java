/*
 * Groups a callback interface whose call may throw any checked exception with two static call
 * helpers, one taking that callback and one taking a standard Callable plus a fallback value.
 */
package com.velsarex.player.cast;

public class Callable {
    public interface Void {
        public void call() throws Exception;
    }


    public static boolean call(Void call) {
        throw new UnsupportedOperationException("");
    }

    public static <T> T call(java.util.concurrent.Callable<T> callable, T defaultVal) {
        throw new UnsupportedOperationException("");
    }
}

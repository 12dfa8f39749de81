// Plain stand-in for the native ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer): there are
// no native libraries here (playback uses the platform player), so loading only records that it
// was asked for and profiling is a no-op.
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {
    private static boolean librariesLoaded;

    private IjkMediaPlayer() {
    }

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        synchronized (IjkMediaPlayer.class) {
            librariesLoaded = true;
        }
    }

    public static void native_profileBegin(String libName) {
    }
}

// Plain stand-in for the native ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer): there are
// no native libraries here (playback uses the platform player), so loading and profiling are
// no-ops.
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {
    private IjkMediaPlayer() {
    }

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }
}

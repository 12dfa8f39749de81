// Plain stand-in for tv.danmaku.ijk.media.player.IjkLibLoader (loader of the native libraries).
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}

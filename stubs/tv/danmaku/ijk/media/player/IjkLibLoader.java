package tv.danmaku.ijk.media.player;

/**
 * Loads the player's native libraries (plain stand-in of ijkplayer's loader; null: the default).
 */
public interface IjkLibLoader {
    void loadLibrary(String libName);
}

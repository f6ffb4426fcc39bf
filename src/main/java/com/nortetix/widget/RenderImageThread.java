package com.nortetix.widget;

/**
 * Flags the flight screen sets for the picture renderer: MV (music video) mode and the mirrored
 * picture. Nothing reads them: VideoTextureRenderer draws the picture as it comes.
 */
public class RenderImageThread {
    /**
     * Static, so each flag holds one value for the whole process, and nothing here resets it.
     */
    public static boolean isRev;
    public static boolean iSMVmode;
}

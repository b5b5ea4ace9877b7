// Stand-in for the KSY player SDK (not served): only the decode mode the app sets.
package com.ksyun.media.player;

public final class KSYMediaPlayer {

    public enum KSYDecodeMode {
        KSY_DECODE_MODE_HARDWARE
    }
}

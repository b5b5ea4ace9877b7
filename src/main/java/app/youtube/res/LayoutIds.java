/*
 * Holds the numeric resource ID of the player layout as a compile-time constant.
 */
package app.youtube.res;

public abstract class LayoutIds {

    public static final int ayp_youtube_player = 2131623937;
}

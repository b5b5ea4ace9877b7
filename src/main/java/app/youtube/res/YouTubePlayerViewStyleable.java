/*
 * Lists the attribute IDs of the player view's styleable set. Each index constant gives an
 * attribute's position within that array.
 */
package app.youtube.res;

public abstract class YouTubePlayerViewStyleable {

  public static final int[] YouTubePlayerView = new int[] {
      0x7f040038,
      0x7f0400cb,
      0x7f0400f9,
      0x7f040272
  };

  public static final int YouTubePlayerView_autoPlay = 0;
  public static final int YouTubePlayerView_enableAutomaticInitialization = 1;
  public static final int YouTubePlayerView_handleNetworkEvents = 2;
  public static final int YouTubePlayerView_videoId = 3;

}

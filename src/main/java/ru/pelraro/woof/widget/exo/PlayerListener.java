package ru.pelraro.woof.widget.exo;

/**
 * Playback events reported by the video view. ExoVideoView substitutes a no-op listener for null.
 */
public interface PlayerListener {
   /**
    * Invokes when video player begin loading video.
    * In most cases it's a starting state of the player
    */
    void onLoading();

   /**
    * Invokes when video is loaded and player is ready to show video
    */
    void onReady();

   /**
    * Invokes when video has been completed
    */
    void onCompletion();

   /**
    * Invokes when any error occured
    */
    void onError();
}

/*
 * Implements every PlayerListener callback as an empty method, so ExoVideoView never has to check
 * its listener for null.
 */
package ru.pelraro.woof.widget.exo;

public final class NoOpPlayerListener implements PlayerListener {

    @Override
    public void onLoading() {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onError() {
    }
}

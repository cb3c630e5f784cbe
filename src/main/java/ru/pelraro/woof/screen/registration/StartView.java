/*
 * Shows the first registration step: a looping video over a preview image, with a next action
 * supplied by the caller. It reports false for both canGoBack and isBackable and ignores
 * setBackable. StartView_ sets up the player, the views and the preview; playerListener reacts to
 * player events, and onDetach releases the player.
 */
package ru.pelraro.woof.screen.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import ru.pelraro.woof.controller.cache.VideoCache;
import ru.pelraro.woof.statistics.Statistics;
import ru.pelraro.woof.statistics.St;
import ru.pelraro.woof.widget.exo.ExoVideoView;
import ru.pelraro.woof.widget.exo.PlayerListener;
import ru.pelraro.woof.widget.exo.VideoPlayer;

@SuppressLint("ViewConstructor")
public class StartView extends RegistrationView {
    @Override
    public final boolean canGoBack() {
        return false;
    }

    @Override
    public final void setBackable(final boolean backable) {}

    @Override
    public final boolean isBackable() {
        return false;
    }

    public StartView(final Context context, final View.OnClickListener nextClickListener) {
        super(context);
        this.nextClickListener = nextClickListener;
    }

    @SuppressWarnings("unused")
    TextView privacyPolicyView;

    ExoVideoView playerView;

    ImageView preview;

    @SuppressWarnings("unused")
    View.OnClickListener nextClickListener;

    VideoPlayer player;

    String url;

    VideoCache videoSource;

    /**
     * Ready clears the preview so the video shows through, and completion restarts from the
     * beginning, giving a loop. An error puts the banner image back; loading pauses, sets the
     * source again and restarts.
     */
    final PlayerListener playerListener = new PlayerListener() {
        @Override
        public final void onReady() {
            preview.setImageDrawable(null);
        }

        @Override
        public final void onCompletion() {
            restartVideo();
        }

        @Override
        public final void onError() {
            preview.setImageResource(R.drawable.reg_banner);
        }

        @Override
        public final void onLoading() {
            player.pause();
            player.setSource(url);
            restartVideo();
        }
    };

    /**
     * Seeks to the start before starting, so a finished clip replays from the beginning.
     */
    final void restartVideo() {
        player.seekTo(0);
        player.start();
        playerView.setPlayWhenReady();
    }

    @Override
    public final void resetInput() { }

    @Override
    public final void onStart() {
        super.onStart();
        St.send(Statistics.Registration.class).start();
    }

    /**
     * The listener is cleared before pause and destroy, so no player callback touches this view
     * while it is being released.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        player.setListener(null);
        player.pause();
        player.destroy();
    }
}

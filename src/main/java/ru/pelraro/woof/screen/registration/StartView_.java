/*
 * Builds StartView from its layout and wires its video and policy text. The constructor reads the
 * video URL string and the shared video cache; create then inflates once, which triggers
 * onViewChanged. There the views are bound and the next button forwards clicks to the caller's
 * listener. The policy text becomes a clickable link drawn without underline, and a player is
 * created over the player view and started.
 */
package ru.pelraro.woof.screen.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import life.o.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.pelraro.woof.controller.cache.VideoCacheInstance;
import ru.pelraro.woof.widget.exo.DefaultMeasureStrategy;
import ru.pelraro.woof.widget.exo.ExoPlayerFactory;
import ru.pelraro.woof.widget.exo.ExoVideoView;

@SuppressWarnings("unused")
@SuppressLint("ViewConstructor")
public final class StartView_ extends StartView implements OnViewChangedListener, HasViews {
    private boolean inflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    private StartView_(final Context context, final View.OnClickListener nextClickListener) {
        super(context, nextClickListener);
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Set before inflation because onViewChanged, which runs from onFinishInflate after the
        // constructor, passes both to the player.
        this.url = getContext().getResources().getString(R.string.registration_video);
        this.videoSource = VideoCacheInstance.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Calls onFinishInflate itself, since the view is built in code and not inflated from XML.
     */
    public static StartView create(final Context context, final View.OnClickListener nextClickListener) {
        final StartView_ instance = new StartView_(context, nextClickListener);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public final void onFinishInflate() {
        if (!this.inflated) {
            this.inflated = true;
            inflate(this.getContext(), R.layout.registration_start_view, this);
            this.viewNotifier.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public final void onViewChanged(final HasViews hasViews) {
        this.privacyPolicyView = ((TextView)hasViews.internalFindViewById(R.id.privacy_policy));
        this.playerView = ((ExoVideoView)hasViews.internalFindViewById(R.id.player_view));
        this.preview = ((ImageView)hasViews.internalFindViewById(R.id.preview));
        final View view = hasViews.internalFindViewById(R.id.registration_start_view_next);
        // Skips the click wiring when the layout has no next button.
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    StartView_.this.nextClickListener.onClick(v);
                }
            });
        }
        // Wraps the policy tail in an anchor and substitutes it into the template, so
        // Html.fromHtml produces a URLSpan over that part of the sentence.
        final String tos = String.format("<a href=\"https://app.example/legal/privacypolicy\">%s</a>",
                getContext().getString(R.string.reg_policy_tail));
        final Spannable text = (Spannable)Html.fromHtml(getContext().getString(R.string.reg_policy_template, tos));
        // Each link gets an UnderlineSpan over the same range whose drawing turns underline off,
        // so the link stays clickable but is drawn without underline.
        for (final URLSpan urlSpan : text.getSpans(0, text.length(), URLSpan.class)) {
            final UnderlineSpan underlineSpan = new UnderlineSpan() {
                @Override
                public void updateDrawState(final TextPaint tp) {
                    tp.setUnderlineText(false);
                }
            };
            text.setSpan(underlineSpan, text.getSpanStart(urlSpan), text.getSpanEnd(urlSpan), 0);
        }
        this.privacyPolicyView.setText(text);
        // Without LinkMovementMethod the TextView would not route taps to the URLSpan.
        this.privacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
        this.playerView.setScaleMode(ExoVideoView.ScaleMode.CROP);
        // Not opaque: where the clip draws no frame, the dark view behind it shows, not a hole
        this.playerView.setOpaque(false);
        // The listener and source are set before restartVideo, so the first playback events
        // already reach playerListener.
        this.player = ExoPlayerFactory.create(this.playerView, this.videoSource);
        this.player.setMeasureStrategy(new DefaultMeasureStrategy());
        this.player.setListener(this.playerListener);
        this.player.setSource(this.url);
        // restartVideo is final in StartView, so this call starts playback from position zero.
        super.restartVideo();
    }
}

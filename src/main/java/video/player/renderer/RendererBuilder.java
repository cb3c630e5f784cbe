package video.player.renderer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import exo.player.wrapper.ExoPlayerHolder;
import exo.player.wrapper.PlayerContent;

/**
 * Content for a player that builds the player's renderers for one URI. Events of the renderers go
 * to the listener on the handler's thread; the buffer is bufferSegmentCount segments of
 * bufferSegmentSize bytes.
 */
public abstract class RendererBuilder<L extends RendererListener> extends PlayerContent<L> {
    protected final int bufferSegmentSize = 64 * 1024;
    protected final int bufferSegmentCount = 256;
    protected final Context context;
    protected final Handler handler;
    protected final L listener;
    protected final String userAgent;
    protected final Uri uri;
    public ExoPlayerHolder player;

    public RendererBuilder(Context context, Handler handler, L listener, String userAgent, Uri uri) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;
        this.userAgent = userAgent;
        this.uri = uri;
        rendererBuilder = this;
    }

    /**
     * Builds the renderers for player, the holder this content was given to.
     */
    public final void buildRenderers() {
        listener.player = player;
        buildRenderers(player);
    }

    protected abstract void buildRenderers(RendererTarget target);
}

package exo.player.wrapper;

import video.player.renderer.RendererBuilder;
import video.player.renderer.RendererListener;

/**
 * What a player plays: the builder that makes the player's renderers for it.
 */
public abstract class PlayerContent<L extends RendererListener> {
    public RendererBuilder<L> rendererBuilder;
}

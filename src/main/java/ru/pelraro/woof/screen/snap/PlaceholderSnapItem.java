package ru.pelraro.woof.screen.snap;

/**
 * Stands for the user's own story while it has no snap yet: the send-to picker still shows the
 * "my story" row, and the views tell it from a real story by identity.
 */
public final class PlaceholderSnapItem extends SnapItem {

    public PlaceholderSnapItem() {
        super(null, null);
    }
}

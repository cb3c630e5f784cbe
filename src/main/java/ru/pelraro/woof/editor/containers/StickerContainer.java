/*
 * A DragContainer for stickers that reports whether the inherited stickers collection holds any
 * and draws the view into a given canvas.
 */
package ru.pelraro.woof.editor.containers;

import android.content.Context;
import android.graphics.Canvas;

public class StickerContainer extends DragContainer {

    public StickerContainer(Context context) {
        super(context);
    }

    public boolean hasStickers() {
        return !stickers.isEmpty();
    }

    public void drawContents(Canvas canvas) {
        draw(canvas);
    }
}

package ru.pelraro.woof.stickers;

/**
 * Base class for sticker controllers.
 */
public abstract class BaseStickerController {

    /**
     * Does nothing by default; subclasses override it to start loading their content.
     */
    public void init() {
    }
}

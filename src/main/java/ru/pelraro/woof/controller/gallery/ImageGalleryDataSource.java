/*
 * Gallery controller variant that leaves videos out of the list.
 */
package ru.pelraro.woof.controller.gallery;

public class ImageGalleryDataSource extends GalleryController {

    @Override
    protected final boolean skipVideos() {
        return true;
    }
}

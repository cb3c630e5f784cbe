/*
 * Gallery screen for picking an avatar. The recycler adapter registers the same view factory and
 * click binder for video, gif and image items and draws them from galleryController2. A preview
 * request on a file becomes an AvatarSelection with that file's absolute path, sent to the edit
 * listener instead of opening a preview.
 */
package ru.pelraro.woof.screen;

import android.content.Context;
import android.view.View;

import java.io.File;

import life.o.R;

import ru.pelraro.woof.adapter.AdapterBuilder;
import ru.pelraro.woof.adapter.ClickBinder;
import ru.pelraro.woof.adapter.ItemDecorator;
import ru.pelraro.woof.adapter.ItemIdProvider;
import ru.pelraro.woof.adapter.ViewFactory;
import ru.pelraro.woof.controller.gallery.GalleryItem;
import ru.pelraro.woof.controller.gallery.GalleryItemView;
import ru.pelraro.woof.controller.gallery.ImageGalleryDataSource;

public class AvatarFullGalleryScreen extends FullGalleryScreen {

  ImageGalleryDataSource galleryController2;
  private AvatarChoiceScreen.AvatarSelectListener editListener;

  public AvatarFullGalleryScreen(Context context) {
    super(context);
  }

  /**
   * View types are GalleryItemType ordinals, and getItemViewType returns the same ordinal, so each
   * item reaches the factory registered for its type. Ids come from GalleryItem.id. The source
   * must be set before attach.
   */
  @Override
  protected final AdapterBuilder createAdapter(ViewFactory<GalleryItemView> viewFactory, ClickBinder<GalleryItemView> clickBinder) {
    AdapterBuilder.ItemBuilder builder = new AdapterBuilder().builder()
        .addDecoratedFactory(GalleryItem.GalleryItemType.Video.ordinal(), viewFactory, clickBinder)
        .addDecoratedFactory(GalleryItem.GalleryItemType.Gif.ordinal(), viewFactory, clickBinder)
        .addDecoratedFactory(GalleryItem.GalleryItemType.Image.ordinal(), viewFactory, clickBinder);
    builder.source = galleryController2;
    builder.identifier = new ItemIdProvider() {
          @Override
          public long getItemId(Object item) {
            return ((GalleryItem)item).id;
          }

          @Override
          public int getItemViewType(Object item) {
            return ((GalleryItem)item).type.ordinal();
          }
        };
    return builder.setBinder(new ItemDecorator()).attach();
  }

  public void setAvatarEditListener(final AvatarChoiceScreen.AvatarSelectListener listener) {
    editListener = listener;
  }

  @Override
  protected final void showPreview(final File file) {
    // setAvatarEditListener must be called before any preview; with no listener this throws a
    // NullPointerException.
    editListener.onAvatarSelected(new AvatarChoiceScreen.AvatarSelection(file.getAbsolutePath()));
  }

  public void setCameraClick(final OnClickListener clickListener) {
    // Must be called after inflation. If the layout has no camera_button, the listener is dropped
    // without error.
    View viewById = findViewById(R.id.camera_button);
    if (viewById != null) {
      viewById.setOnClickListener(clickListener);
    }
  }

}

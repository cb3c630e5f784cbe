/*
 * Stored sticker that always reports the image type, returns contentId from getId and keeps its
 * row key separately in the package-private id.
 */
package ru.pelraro.woof.dao;

import ru.pelraro.woof.stickers.Sticker;

public class StickerPipe implements ru.pelraro.woof.stickers.Sticker {
   long id;
   public int contentId;
   public int packId;
   public String imageUrl;

   @Override
   public final int getType() {
      return Sticker.StickerType.TYPE_IMAGE;
   }

   @Override
   public final int getId() {
      return contentId;
   }

   @Override
   public final String getImageUrl() {
      return imageUrl;
   }
}

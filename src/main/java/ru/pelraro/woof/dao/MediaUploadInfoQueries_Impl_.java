/*
 * Serves getAllUploadInfos from MediaUploadInfo_Dao_ with an empty selection and no arguments.
 */
package ru.pelraro.woof.dao;

import java.util.List;

public class MediaUploadInfoQueries_Impl_ implements MediaUploadInfoQueries {
  private final MediaUploadInfo_Dao_ dao;

  public MediaUploadInfoQueries_Impl_(MediaUploadInfo_Dao_ dao) {
    this.dao = dao;
  }

  @Override
  public final List<MediaUploadInfo> getAllUploadInfos() {
    // The empty selection goes with a zero-length argument array, so no placeholders are bound.
    return dao.query("",new String[0]);
  }
}

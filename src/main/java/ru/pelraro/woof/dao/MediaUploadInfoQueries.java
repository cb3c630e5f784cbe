/*
 * Returns every stored media upload record.
 */
package ru.pelraro.woof.dao;

import java.util.List;

public interface MediaUploadInfoQueries {

  List<MediaUploadInfo> getAllUploadInfos();

}

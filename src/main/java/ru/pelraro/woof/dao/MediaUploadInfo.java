/*
 * Public settings for one media upload: file and thumbnail paths, flags, caption, location, size
 * and quality.
 */
package ru.pelraro.woof.dao;

public class MediaUploadInfo {

  public long id;

  public String filePath;

  public String thumbnailPath;

  public boolean isMuted;

  public boolean isPublic;

  public boolean isEncrypted;

  /**
   * Starts empty, not null.
   */
  public String caption = "";

  public Float latitude;

  public Float longitude;

  public String language;

  public long snapId;

  public int width;

  public int height;

  public long duration;

  public int quality;

  /**
   * The transient modifier leaves this flag out of Java serialization.
   */
  public transient boolean telechat;

}

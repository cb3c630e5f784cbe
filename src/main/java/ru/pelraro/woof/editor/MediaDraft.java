/*
 * A mutable holder for one media item being edited: its file, bitmap and deferred stat, plus the
 * recipient contact and the flags for sending it.
 */
package ru.pelraro.woof.editor;

import android.graphics.Bitmap;

import ru.pelraro.woof.dao.UiContact;
import ru.pelraro.woof.statistics.DeferredStat;

public final class MediaDraft {

    public String filePath;
    public Bitmap bitmap;
    public DeferredStat stat;

    public UiContact contact;
    public boolean isPrivate;
    public boolean isTelechat;
    public boolean isPending;
}

/*
 * Shows an edited media item in a preview. An .mp4 path plays in a looping VideoView. Any other
 * path is shown in an ImageView, using either the supplied thumbnail or a bitmap loaded by Glide.
 * The constructor sets up video playback and then calls setPath with the original path. Later
 * setPath calls switch what is shown, for example to a filtered file, and resetPath goes back.
 * After the media lays out, the container's layout params are copied from the shown view's size.
 * isVideo looks only at the original path, so every later path is handled the same way as the
 * first.
 */
package ru.pelraro.woof.editor;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

import ru.pelraro.util.ErrorReporter;
import ru.pelraro.woof.settings.AppFeature;
import ru.pelraro.woof.util.ConnectionUtils;
import ru.pelraro.woof.util.SelfRemovingLayoutListener;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.util.Logger;
import ru.pelraro.woof.widget.exo.VideoView;

public final class MediaPreview {

    public final String originalPath;
    public final ImageView imageView;
    final VideoView videoView;
    final View container;
    public String currentPath;
    /**
     * Kept open while the video plays, because the VideoView is given its file descriptor.
     * openVideo closes the previous stream before opening the next.
     */
    public FileInputStream fileStream;
    public VideoMeasureStrategy measureStrategy;
    private final Bitmap thumbnail;

    public MediaPreview(View container, ImageView imageView, VideoView videoView, String imagePath, Bitmap thumbnail) {
        this.container = container;
        this.imageView = imageView;
        this.videoView = videoView;
        this.originalPath = imagePath;
        this.thumbnail = thumbnail;

        // The strategy is made once and only for video, so measureStrategy stays null for images.
        if (isVideo()) {
            measureStrategy = new VideoMeasureStrategy(this.videoView);
            this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // When the player is prepared, looping starts. A layout listener then copies
                    // the video view's laid-out size to the container, setting params only when
                    // width or height differs.
                    mp.setLooping(true);
                    videoView.getViewTreeObserver().addOnGlobalLayoutListener(new SelfRemovingLayoutListener(videoView) {
                        @Override
                        public void onGlobalLayout() {
                            super.onGlobalLayout();
                            int w = videoView.getWidth();
                            int h = videoView.getHeight();
                            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                            if (w != layoutParams.width || h != layoutParams.height) {
                                layoutParams.width = w;
                                layoutParams.height = h;
                                container.setLayoutParams(layoutParams);
                            }
                        }
                    });
                }
            });
            this.videoView.setMeasureStrategy(measureStrategy);
        }
        setPath(imagePath);
    }

    /**
     * If opening the file or reading its descriptor throws, returns false after reporting and
     * logging. Otherwise hands the descriptor to the view with audio-focus requests turned off.
     */
    private boolean openVideo() {
        boolean opened = false;
        IoUtils.closeQuietly(fileStream);
        FileDescriptor fd;
        try {
            fileStream = new FileInputStream(currentPath);
            fd = fileStream.getFD();
        } catch (Exception e) {
            ErrorReporter.report(e);
            Logger.logError(AppFeature.EDITOR, "Preview: error while opening video " + currentPath, e);
            return opened;
        }
        videoView.setRequestAudioFocus(false);
        videoView.setVideoFileDescriptor(fd);
        return true;
    }

    /**
     * Three cases. A video reopens and restarts on the new path. The original image with a
     * thumbnail shows the thumbnail at once, and Glide.clear cancels any pending load so it can't
     * replace the thumbnail later. Any other path is loaded from its file by Glide as a bitmap.
     */
    public void setPath(String path) {
        this.currentPath = path;
        if (isVideo()) {
            if (openVideo()) {
                videoView.start();
            }
        } else if (isOriginal() && thumbnail != null) {
            Glide.clear(imageView);
            imageView.setImageBitmap(thumbnail);
            // force is true, so the container is resized after the next layout even if the image
            // view has been laid out before.
            updateLayout(container, true);
        } else {
            com.bumptech.glide.RequestManager requests = Glide.with(container.getContext());
            File file = new File(path);
            ((DrawableTypeRequest<File>) requests
                    .from(File.class)
                    .load(file))
                    .asBitmap()
                    .approximate()
                    .asIs()
                    .listener(new com.bumptech.glide.request.RequestListener<File, Bitmap>() {
                @Override
                public boolean onResourceReady(Bitmap resource, File model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // The container is resized only on success. onException returns false, which
                    // leaves the failure to Glide's default handling, and the container keeps its
                    // size.
                    updateLayout(container, true);
                    return false;
                }

                @Override
                public boolean onException(Exception e, File model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }
            }).into(imageView);
        }
    }

    /**
     * Back to the unfiltered file, as chosen by the empty filter.
     */
    public void resetPath() {
        setPath(originalPath);
    }

    /**
     * The picture as it is now: the given thumbnail while the original is shown, else the file of
     * the current path decoded anew.
     */
    public Bitmap getBitmap() {
        return isOriginal() && thumbnail != null ? thumbnail : android.graphics.BitmapFactory.decodeFile(currentPath);
    }

    /**
     * TextUtils.equals treats two nulls as equal and does not throw on null.
     */
    public boolean isOriginal() {
        return TextUtils.equals(currentPath, originalPath);
    }

    public boolean isVideo() {
        // Decided from the original path's suffix. endsWith is case-sensitive, so a path ending in
        // ".MP4" is treated as an image.
        return originalPath.endsWith(".mp4");
    }

    /**
     * Without force, a laid-out image view that already matches the view's size is left alone.
     * Otherwise, or while the image view is not yet laid out, the copy waits for the next global
     * layout. Example: image view laid out at 400x300, container 400x300, force false, so nothing
     * is queued.
     */
    public void updateLayout(final View view, boolean force) {
        if (android.support.v4.view.ViewCompat.isLaidOut(imageView) && !force) {
            if (imageView.getHeight() != view.getHeight() || imageView.getWidth() != view.getWidth()) {
                matchViewSize(view);
            }
        } else {
            matchViewSize(view);
        }
    }

    /**
     * Waits for the next layout pass, when the image view's width and height are settled, then
     * copies them onto the given view's layout params.
     */
    private void matchViewSize(final View view) {
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(
                new SelfRemovingLayoutListener(imageView) {
                    @Override
                    public void onGlobalLayout() {
                        super.onGlobalLayout();
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        layoutParams.width = imageView.getWidth();
                        layoutParams.height = imageView.getHeight();
                        view.setLayoutParams(layoutParams);
                    }
                }
        );
    }
}

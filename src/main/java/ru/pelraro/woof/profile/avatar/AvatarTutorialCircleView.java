package ru.pelraro.woof.profile.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import life.o.R;

/**
 * Overlay of the avatar camera: the preview is dimmed outside a centred circle that shows which
 * part of the photo becomes the avatar, with a gallery button below it. The circle child has
 * exactly the circle's bounds, so the camera screen reads the crop from it.
 */
public class AvatarTutorialCircleView extends FrameLayout {

    /** Part of the shorter side that the circle spans. */
    private static final float CIRCLE_SHARE = 0.75f;

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    View avatarCircleView;
    ImageView galleryButton;

    public AvatarTutorialCircleView(Context context) {
        super(context);
        setWillNotDraw(false);
        dimPaint.setColor(0x99000000);
    }

    public final View getAvatarCircleView() {
        return avatarCircleView;
    }

    /** The circle is sized before its parent measures it, so it is laid out with its size. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec)) * CIRCLE_SHARE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) avatarCircleView.getLayoutParams();
        params.width = size;
        params.height = size;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int size = avatarCircleView.getLayoutParams().width;
        super.onLayout(changed, left, top, right, bottom);
        dimPath.reset();
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, width, height, Path.Direction.CW);
        dimPath.addCircle(avatarCircleView.getLeft() + size / 2f, avatarCircleView.getTop() + size / 2f, size / 2f, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawPath(dimPath, dimPaint);
        super.dispatchDraw(canvas);
    }

    /**
     * Adds the circle and the gallery button; the builder calls it once.
     */
    void addParts() {
        avatarCircleView = new View(getContext());
        addView(avatarCircleView, new FrameLayout.LayoutParams(0, 0, Gravity.CENTER));
        galleryButton = new ImageView(getContext());
        galleryButton.setId(R.id.avatar_circle_gallery);
        galleryButton.setImageResource(R.drawable.ic_gallery);
        int padding = getResources().getDimensionPixelSize(R.dimen.avatar_chooser_circle_padding_bottom);
        galleryButton.setPadding(padding, padding, padding, padding);
        addView(galleryButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
    }
}

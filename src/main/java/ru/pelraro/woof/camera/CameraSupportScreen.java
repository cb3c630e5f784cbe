/*
 * Base class for screens drawn over the shared camera view. Each instance takes the
 * CameraViewStorage from its host context when it is constructed. On every resume it applies
 * getDefaultBlurConfig to that view, so subclasses change their resting blur by overriding that
 * method, or switch blur at any time with setBlurConfig.
 */
package ru.pelraro.woof.camera;

import android.content.Context;
import android.util.AttributeSet;

import life.o.ContainerHost;
import ru.pelraro.woof.screen.Screen;

public abstract class CameraSupportScreen extends Screen {

    /**
     * A value of 0 and no effect, which is the config CameraView also starts with.
     */
    protected static final BlurConfig DEFAULT_BLUR_CONFIG = new BlurConfig();

    private CameraViewStorage cameraViewStorage;

    @SuppressWarnings("UnusedDeclaration")
    public CameraSupportScreen(final Context context) {
        super(context);
        initCameraViewStorage();
    }

    public CameraSupportScreen(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initCameraViewStorage();
    }

    @SuppressWarnings("UnusedDeclaration")
    public CameraSupportScreen(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initCameraViewStorage();
    }

    private void initCameraViewStorage() {
        // The context must be a ContainerHost, or construction fails with a ClassCastException;
        // screens that share a host share one storage.
        cameraViewStorage = ((ContainerHost) getContext()).cameraViewStorage;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the view is shared, this replaces whatever blur the previously shown screen left
        // on it.
        setBlurConfig(getDefaultBlurConfig());
    }

    protected final void setBlurConfig(final BlurConfig blurConfig) {
        cameraViewStorage.getCameraView().applyBlur(blurConfig);
    }

    protected CameraViewStorage getCameraViewStorage() {
        return cameraViewStorage;
    }

    protected BlurConfig getDefaultBlurConfig() {
        return DEFAULT_BLUR_CONFIG;
    }

    public static class BlurConfig {

        /**
         * Blur amount handed to CameraController.setPostRenderEffect, from 0 in the default config
         * to 1 in FullBlurConfig.
         */
        final float value;
        final CameraController.PostRenderEffect blurEffect;

        BlurConfig() {
            this(0, null);
        }

        public BlurConfig(final float value, final CameraController.PostRenderEffect blurEffect) {
            this.value = value;
            this.blurEffect = blurEffect;
        }
    }

    /**
     * Always uses a value of 1 with the effect given by the caller.
     */
    public static final class FullBlurConfig extends BlurConfig {
        public FullBlurConfig(final CameraController.PostRenderEffect blurEffect) {
            super(1, blurEffect);
        }
    }
}

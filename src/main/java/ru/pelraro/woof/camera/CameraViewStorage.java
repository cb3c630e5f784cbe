/*
 * Keeps one lazily built CameraView and moves it between FrameLayout hosts. layoutStack records
 * the hosts in attach order, and its last entry is the host that currently shows the view.
 * attachTo pushes a new host; detachFrom pops it and hands the view back to the previous host.
 * Rendering is started and stopped on each move unless the caller asks to reuse the existing video
 * window.
 */
package ru.pelraro.woof.camera;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayDeque;
import java.util.Deque;

import life.o.ContainerHost;

import ru.pelraro.woof.screen.CameraScreen;
import ru.pelraro.woof.util.Logger;

public final class CameraViewStorage {

    private final ContainerHost context;

    /**
     * Only stored here; setCameraType changes it and logs the new value.
     */
    public CameraType cameraType = CameraType.MAIN_CAMERA;

    public CameraView cameraView;

    /**
     * A host can appear more than once: attaching A, then B, then A again gives [A, B, A]. Only a
     * repeat of the current last host is ignored.
     */
    public Deque<FrameLayout> layoutStack = new ArrayDeque<>();

    public CameraScreen cameraScreen;

    public CameraViewStorage(ContainerHost context) {
        this.context = context;
    }

    public enum CameraType {
        MAIN_CAMERA,
        CHAT_CAMERA,
        PTS_CAMERA
    }

    /**
     * Builds the view on first use, sized to fill its parent, and returns the same view on every
     * later call.
     */
    public CameraView getCameraView() {
        if (cameraView == null) {
            cameraView = CameraView_.build(context);
            cameraView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return cameraView;
    }

    /**
     * Attaching again to the current top host returns at once, without starting render and without
     * pushing it again. Otherwise the view is removed from the previous top and from any other
     * parent, added to frameLayout, and frameLayout is pushed.
     */
    public CameraView attachTo(FrameLayout frameLayout, boolean reuseExistingVideoWindow) {
        Logger.logCamera("CameraViewStorage.attach frameLayout:{}, reuseExistingVideoWindow:{}", frameLayout, reuseExistingVideoWindow);
        CameraView cameraView = getCameraView();
        FrameLayout lastFrameLayout = layoutStack.peekLast();
        if (lastFrameLayout != null) {
            if (lastFrameLayout == frameLayout) {
                return cameraView;
            } else {
                lastFrameLayout.removeView(cameraView);
            }
        }
        if (cameraView.getParent() != null) {
            ((ViewGroup) cameraView.getParent()).removeView(cameraView);
        }
        frameLayout.addView(cameraView);
        if (!reuseExistingVideoWindow) {
            cameraView.startRender();
        }
        layoutStack.add(frameLayout);
        return cameraView;
    }

    /**
     * Ignored when no view exists or frameLayout is not in the stack. Detaching the top host, e.g.
     * B from [A, B], moves the view back to A. Detaching a host below the top, e.g. A from [A, B],
     * only drops A's last entry and leaves the view in B.
     */
    public void detachFrom(FrameLayout frameLayout, boolean reuseExistingVideoWindow) {
        Logger.logCamera("CameraViewStorage.detach frameLayout:{}, reuseExistingVideoWindow:{}", frameLayout, reuseExistingVideoWindow);
        if (cameraView != null && layoutStack.contains(frameLayout)) {
            FrameLayout lastFrameLayout = layoutStack.peekLast();
            if (lastFrameLayout != null && frameLayout == lastFrameLayout) {
                layoutStack.pollLast();
                lastFrameLayout.removeView(cameraView);
                if (!reuseExistingVideoWindow) {
                    cameraView.stopRender();
                }
                if (!layoutStack.isEmpty()) {
                    layoutStack.peekLast().addView(cameraView);
                    if (!reuseExistingVideoWindow) {
                        cameraView.startRender();
                    }
                }
            } else {
                layoutStack.removeLastOccurrence(frameLayout);
            }
        }
    }

    public void setCameraType(CameraType cameraType) {
        Logger.logCamera("CameraViewStorage.setCameraType cameraType:{}", cameraType);
        this.cameraType = cameraType;
    }

}

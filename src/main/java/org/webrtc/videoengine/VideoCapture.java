/*
 * Runs an Android camera on a dedicated worker thread and passes NV21 preview frames and still
 * photos to native code through the native methods at the end of the class. Entry points such as
 * StartCapture, StopCapture and the private setters store requests in fields and hand them to
 * CameraThreadedWrapper, which queues integer commands and runs them on its HandlerThread,
 * blocking the caller for synchronous ones. A camera start waits until a parent frame has been
 * supplied through the static SetParentFrameForCameraSurface and SurfaceEventsHandler reports a
 * ready surface. Surface and orientation callbacks then rebind the preview and update the frame
 * rotation. State is shared across threads through static weak references, volatile flags such as
 * _started and _makePhoto, and the Handler bound to the worker looper.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

/**
 * Implements both listener interfaces so FocusControl and SurfaceEventsHandler call back into one
 * object; each new instance replaces the previous one as the static current instance.
 */
@SuppressWarnings("deprecation")
public class VideoCapture implements FocusControl.FocusListener, SurfaceEventsHandler.SurfaceEventsCallback {

    /**
     * Owns the Camera and its worker thread. Commands reach the camera only through processCommand
     * and _threadProc, so Camera.open and the later camera calls run on the HandlerThread, and by
     * documented Camera behavior its callbacks, including onPreviewFrame, then arrive on that
     * thread's looper.
     */
    private class CameraThreadedWrapper implements Camera.PreviewCallback{
        /**
         * Command codes consumed by _threadProc. The three *_ASYNC codes are posted without
         * waiting, and every other code makes processCommand block on _latch until the worker has
         * run it. START and START_ASYNC share a handler, as do STOP and STOP_ASYNC.
         */
        private static final int CMD_START = 0;
        private static final int CMD_STOP = 1;
        private static final int CMD_CAPTURE_STILL_IMAGE = 2;
        private static final int CMD_SET_FLASH_MODE = 3;
        private static final int CMD_SET_TORCH_MODE = 4;
        private static final int CMD_SET_ZOOM = 5;
        private static final int CMD_FOCUS_POINT = 6;
        private static final int CMD_START_ASYNC = 7;
        private static final int CMD_STOP_ASYNC = 8;
        private static final int CMD_UPDATE_PREVIEW_DISPLAY_ASYNC = 9;

        private HandlerThread _handlerThread;
        private Camera  _camera;
        private FocusControl _focusControl;
        private Camera.Parameters _parameters;
        /**
         * Argument for doSetFlashMode, written just before CMD_SET_FLASH_MODE is posted and reset
         * to -1 by stopCapture.
         */
        private int _requestedFlashMode = -1;
        private boolean _threadStarted;
        /**
         * Latch for the synchronous command in flight; a new one is made for each synchronous
         * command and counted down by _threadProc after the command runs.
         */
        private CountDownLatch _latch;
        /**
         * Pending commands, one entry for each post of _threadProc; a concurrent queue because
         * callers add from their own threads while the worker polls.
         */
        private Queue<Integer> _commands = new ConcurrentLinkedQueue<Integer>();
        /**
         * _maxZoom is the camera's highest zoom index, read in setupParameters, and 0 when zoom is
         * unsupported; doSetZoom scales requests against it.
         */
        private boolean _zoomSupported;
        private int _maxZoom;
        /**
         * Request arguments written by the caller before the matching command is posted and read
         * on the worker when that command runs.
         */
        private PointF _requestedFocusPoint;
        private float _requestedZoom;
        private  int _requestedTorchMode = -1;

        Camera.Parameters getCameraParameters(){
            return _parameters;
        }
        Looper getLooper(){
            // Returns null before startHandlerThread or after stopHandlerThread, which
            // prepareHandlerThread treats as failure.
            return _handlerThread != null ? _handlerThread.getLooper() : null;
        }
        /**
         * Creates a thread only while _handlerThread is null, so repeated calls reuse the running
         * looper.
         */
        void startHandlerThread(){
            Log.i(LOG_TAG, "CameraWrapper.startHandlerThread _handlerThread=" + _handlerThread);
            if(_handlerThread == null){
                _handlerThread = new HandlerThread("video_capture_java");
                _handlerThread.start();
                _threadStarted = true;
            }
        }
        /**
         * On API 18 and later quitSafely lets messages that are already due finish before the
         * looper exits, and join then waits for the thread to end. Exceptions are logged and both
         * fields are cleared regardless, so the next startHandlerThread builds a new thread and
         * looper.
         */
        void stopHandlerThread(){
            Log.i(LOG_TAG, "CameraWrapper.stopHandlerThread _handlerThread=" + _handlerThread);
            try {
                if (Build.VERSION.SDK_INT >= 18) {
                    _handlerThread.quitSafely();
                } else {
                    _handlerThread.quit();
                }
                _handlerThread.join();
            }catch(Throwable err){
                Log.e(LOG_TAG, "Failed to stop worker thread, exception=" + err.getMessage());
            }
            _handlerThread = null;
            _threadStarted = false;
        }

        /**
         * With uiInitiated true, CMD_START blocks until doStart has finished on the worker;
         * otherwise CMD_START_ASYNC is only queued. The command goes through the outer _handler,
         * which prepareHandlerThread must already have bound to this looper, or processCommand
         * drops it.
         */
        void startCapture(boolean uiInitiated){
            Log.i(LOG_TAG, "CameraWrapper.startCapture _threadStarted=" + _threadStarted + ", sync=" + uiInitiated + ", >>>");
            if(!_threadStarted){
                startHandlerThread();
                _threadStarted = true;
            }
            processCommand(uiInitiated ? CMD_START : CMD_START_ASYNC);
            Log.i(LOG_TAG, "CameraWrapper.startCapture _threadStarted=" + _threadStarted + " <<<");
        }

        /**
         * Queued without waiting; doUpdatePreview on the worker rebinds the preview to the current
         * surface holder.
         */
        void onCameraSurfaceChanged(){
            Log.i(LOG_TAG, "CameraWrapper.onCameraSurfaceChanged _threadStarted=" + _threadStarted + " >>>");
            processCommand(CMD_UPDATE_PREVIEW_DISPLAY_ASYNC);
            Log.i(LOG_TAG, "CameraWrapper.onCameraSurfaceChanged");
        }

        /**
         * A synchronous stop waits for doStop, while the async variant only queues it, so the
         * flash and torch requests below are cleared before that stop runs.
         */
        void stopCapture(boolean uiInitiated){
            Log.i(LOG_TAG, "CameraWrapper.stopCapture _threadStarted=" + _threadStarted + ", sync=" + uiInitiated + " >>>");
            processCommand(uiInitiated ? CMD_STOP: CMD_STOP_ASYNC);
            _requestedFlashMode = -1;
            _requestedTorchMode = -1;
            Log.i(LOG_TAG, "CameraWrapper.stopCapture");
        }

        /**
         * Returns false when no handler exists or the wait was interrupted, and true once the
         * worker has run the command, whether or not the camera accepted the mode.
         */
        boolean setFlashMode(int flashMode){
            _requestedFlashMode = flashMode;
            return processCommand(CMD_SET_FLASH_MODE);
        }
        boolean setTorchMode(int torchMode){
            _requestedTorchMode = torchMode;
            return processCommand(CMD_SET_TORCH_MODE);
        }
        /**
         * Returns once doCaptureStillImage has started the photo, not once the photo is delivered;
         * the image arrives later through onPreviewFrame.
         */
        boolean captureStillImage(){
            return processCommand(CMD_CAPTURE_STILL_IMAGE);
        }
        /**
         * These two run on the calling thread, not through the command queue, and do nothing while
         * no FocusControl exists, which is before openCamera and after doStop.
         */
        void containerSizeChanged(){
            if(_focusControl != null) _focusControl.containerSizeChanged();
        }
        void onRotated(int degree){
            if(_focusControl != null) _focusControl.onRotated(degree);
        }
        /**
         * Expects a zoom request in 0..1; doSetZoom does the scaling.
         */
        void setZoom(float zoom){
            _requestedZoom = zoom;
            processCommand(CMD_SET_ZOOM);
        }
        void moveFocusAtPoint(float x, float y){
            _requestedFocusPoint= new PointF(x,y);
            processCommand(CMD_FOCUS_POINT);
        }
        /**
         * Each post pairs one queued command with one run of _threadProc, and every run polls the
         * head of the queue, so commands execute in FIFO order whichever post triggered them.
         * CMD_STOP first clears the queue, so stale requests are dropped and the next run executes
         * the stop; runs left over find the queue empty and return. With a null _handler nothing
         * is queued and false is returned. A synchronous command must not be issued from the
         * worker thread itself, because the wait would block the only thread that can release it.
         */
        boolean processCommand(int cmd){
            Log.i(LOG_TAG, "processCommand cmd=" + cmd + ", _handler=" + _handler);
            if(_handler != null) {
                boolean sync = true;
                if(cmd == CMD_STOP){
                    _commands.clear();
                    _handler.removeCallbacks(null);
                }
                if (isCommandSync(cmd)) {
                    // The latch is created before the command is posted, so the worker cannot
                    // count down before the caller has a latch to wait on.
                    _latch = new CountDownLatch(1);
                }
                _commands.add(cmd);
                _handler.post(_threadProc);
                if(isCommandSync(cmd)) {
                    try {
                        // If the wait is interrupted the call returns false, but the command stays
                        // queued and may still run.
                        _latch.await();
                    } catch (InterruptedException e) {
                        sync = false;
                    }
                }
                return sync;
            }
            return false;
        }
        private boolean isCommandSync(int cmd){
            return cmd != CMD_START_ASYNC && cmd != CMD_STOP_ASYNC && cmd != CMD_UPDATE_PREVIEW_DISPLAY_ASYNC;
        }

        /**
         * Runs on the worker looper. An exception from the command is logged, not propagated, and
         * the latch is still counted down, so a waiting caller is released.
         */
        private final Runnable _threadProc = new Runnable() {
            @Override
            public void run() {
                Integer cmd = _commands.poll();
                if(cmd == null) {
                    Log.w(LOG_TAG, "_threadProc.run: cmd list is empty");
                    return;
                }
                try{
                    switch (cmd){
                        case CMD_START: case CMD_START_ASYNC:doStart();break;
                        case CMD_STOP:case CMD_STOP_ASYNC:doStop(false);break;
                        case CMD_CAPTURE_STILL_IMAGE:doCaptureStillImage();break;
                        case CMD_SET_TORCH_MODE:doSetTorchMode(_requestedTorchMode);break;
                        case CMD_SET_ZOOM:doSetZoom(_requestedZoom);break;
                        case CMD_SET_FLASH_MODE: doSetFlashMode(_requestedFlashMode); break;
                        case CMD_FOCUS_POINT:doMoveFocus(_requestedFocusPoint);break;
                        case CMD_UPDATE_PREVIEW_DISPLAY_ASYNC:doUpdatePreview();break;
                    }
                }catch (Throwable err){
                    Log.e(LOG_TAG, "_threadProc.run error during processing, cmd=" + cmd + ", err=" + err.getMessage());
                }
                if (isCommandSync(cmd) && _latch != null) {
                    _latch.countDown();
                }
            }
        };

        /**
         * Receives the JPEG from takePicture and passes it to onPreviewFrame with both photo flags
         * set, where the _photoWithFlash branch decodes it into raw pixels.
         */
        private final Camera.PictureCallback _jpegPhotoFrameCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                Log.i(LOG_TAG, "onPictureTaken camera=" + camera + ", data=" + data);
                _performingPhoto = true;
                _makePhoto = true;
                onPreviewFrame(data, camera);
            }
        };

        /**
         * _starting makes started() report true while the open is in progress. The camera is
         * reopened only when none is open or a different device index is requested; otherwise the
         * open camera is reconfigured. Setup runs in order: picture size, preview parameters,
         * flash, torch, then surface and buffers before startPreview. Any failure goes to
         * handleError, which releases the camera and notifies native code.
         */
        private void doStart(){
            _starting = true;
            if(_videoCaptureDevice == null){
                _starting = false;
                Log.w(LOG_TAG, "CameraWrapper.doStart: videoCaptureDevice is null");
                return;
            }

            Log.i(LOG_TAG, "CameraWrapper.doStart _videoCaptureDevice=" + _videoCaptureDevice + ", index=" + _videoCaptureDevice.index  + ", front=" + _videoCaptureDevice.frontCamera + ", _openedCameraIndex=" + _openedCameraIndex + " >>>");
            if (_camera == null || _openedCameraIndex != _videoCaptureDevice.index) {
                try {
                    openCamera();

                    // Brand-specific parameters are applied to back cameras only.
                    if (!_videoCaptureDevice.frontCamera) {
                        setDeviceSpecificParamsSafe();
                    }

                } catch (Throwable err) {
                    _starting = false;
                    Log.e(LOG_TAG, "CameraWrapper.doStart: Failed to open camera, index=" + _videoCaptureDevice.index + "");
                    handleError();
                    return;
                }
            }

            try{
                setMaxPhotoWithFlashSize(_camera);
                setupParameters();

                doSetFlashMode(_photoWithFlash ? FLASH_MODE_ON : FLASH_MODE_OFF);
                doSetTorchMode(_torchMode);
                preparePreview(_currentCapability.width, _currentCapability.height, _surfaceEventsHandler.getSurfaceHolder());

                startPreview();
                VideoCaptureDeviceInfoAndroid.updateSupportedMode(_videoCaptureDevice, _parameters);
                _surfaceEventsHandler.startListenOrientationEvents();
                _started = true;
                _starting = false;
            }catch (Throwable err){
                Log.e(LOG_TAG, "CameraWrapper.doStart -- failed, err=" + err.getMessage());
                handleError();
            }
            Log.i(LOG_TAG, "CameraWrapper.doStart <<<");
        }

        /**
         * Releases any previous camera before opening the new index. The error callback routes
         * driver errors through handleError, and each opened camera gets a new FocusControl that
         * is given the shared _handler.
         */
        private void openCamera(){
            if(_camera != null) {
                _camera.stopPreview();
                _camera.release();
            }
            _camera = Camera.open(_videoCaptureDevice.index);
            _openedCameraIndex = _videoCaptureDevice.index;
            _camera.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera camera) {
                    Log.i(LOG_TAG, "VideoCapture.onError err=" + error + ", camera=" + camera + ", current camera=" + _camera);
                    handleError();
                }
            });

            _focusControl = new FocusControl(VideoCapture.this, _camera, _workingContext.get(), _videoCaptureDevice.frontCamera,  _handler);
            _focusControl.onStart();

        }
        /**
         * doStop(true) skips stopPreview on a camera that has failed, and only releases it and
         * drops the references.
         */
        private void handleError(){
            // Cleanup runs before the native error callback, so the Java side has already released
            // the camera when native code is told.
            doStop(true);
            if(_videoCaptureDevice != null){
                Log.e(LOG_TAG, "CameraWrapper.onError: videoCaptureDevice=" + _videoCaptureDevice);
                nativeOnError(_videoCaptureDevice.nativeCapture);
            }
        }
        /**
         * Builds the preview configuration from _currentCapability: size, NV21 format, unlocked
         * auto exposure and white balance, and a frame rate. When getIntervalForFps returns a
         * non-empty array, its first two entries become the fps range; an empty array falls back
         * to setPreviewFrameRate. Zoom support and the focus and flash mode lists are cached for
         * later commands. A rejected setParameters is logged, not thrown, so the start continues.
         */
        private void setupParameters(){
            _parameters = _camera.getParameters();
            _parameters.setPreviewSize(_currentCapability.width, _currentCapability.height);
            _zoomSupported = _parameters.isZoomSupported();
            _maxZoom = _zoomSupported ? _parameters.getMaxZoom() : 0;
            if(_parameters.isAutoExposureLockSupported()) _parameters.setAutoExposureLock(false);
            if(_parameters.isAutoWhiteBalanceLockSupported()) _parameters.setAutoWhiteBalanceLock(false);

            _parameters.setPreviewFormat(PIXEL_FORMAT);

            _supportedFocusModes = _parameters.getSupportedFocusModes();
            _supportedFlashModes = _parameters.getSupportedFlashModes();

            try {
                int[] fpsRange = VideoCaptureDeviceInfoAndroid.getIntervalForFps(_parameters, _currentCapability.maxFPS);
                if (fpsRange.length > 0) {
                    _parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
                } else {
                    _parameters.setPreviewFrameRate(_currentCapability.maxFPS);
                }
                _camera.setParameters(_parameters);
            }catch(Throwable err){
                Log.e(LOG_TAG, "CameraWrapper.doStart _camera.setParameters -- failed, error=" + err.getMessage());
            }

        }
        /**
         * Used after the surface was recreated: the preview is stopped, rebound to the current
         * holder with fresh callback buffers, and restarted.
         */
        private void doUpdatePreview(){
            if(_camera != null) {
                _camera.stopPreview();
                preparePreview(_currentCapability.width, _currentCapability.height, _surfaceEventsHandler.getSurfaceHolder());
                _camera.startPreview();

            }
        }
        /**
         * Chooses the largest supported picture size whose pixel count does not exceed min(3 ×
         * preview pixels, MAX_PHOTO_WITH_FLASH_SIZE_PIX). For a 640x480 preview the cap is 921600,
         * so 1280x720, exactly 921600, qualifies and 1600x1200 does not. If no size fits, the
         * first listed size is kept. Errors are logged and the camera keeps its previous picture
         * size.
         */
        void setMaxPhotoWithFlashSize(Camera camera){
            try{
                Camera.Parameters params = camera.getParameters();
                List<Camera.Size> sizes = params.getSupportedPictureSizes();
                Camera.Size maxSize = sizes.get(0);
                int maxSizePix = Math.min(3 * _currentCapability.width * _currentCapability.height, MAX_PHOTO_WITH_FLASH_SIZE_PIX) ;
                int bestSizePix = 0;

                for(Camera.Size size : sizes) {
                    int sizePix = size.width * size.height;
                    Log.i(LOG_TAG, "SupportedPictureSize: w=" + size.width + ", h=" + size.height);
                    if(sizePix > bestSizePix && sizePix <= maxSizePix ){
                        bestSizePix = sizePix;
                        maxSize.width = size.width;
                        maxSize.height = size.height;
                    }
                }
                Log.i(LOG_TAG, "picture size: w=" + maxSize.width + ", h=" + maxSize.height);
                params.setPictureSize(maxSize.width, maxSize.height);

                camera.setParameters(params);
            }catch (Throwable err){
                Log.e(LOG_TAG, "setMaxPhotoWithFlashSize error=" + err.getMessage());
            }
        }

        /**
         * Writes vendor-specific string keys chosen by Build.BRAND; for other brands the
         * parameters are written back unchanged. A rejection is logged.
         */
        private void setDeviceSpecificParamsSafe(){
            if(_camera != null) {
                String brand = android.os.Build.BRAND;
                brand = brand.toLowerCase();
                try {
                    Camera.Parameters parameters = _camera.getParameters();
                    Log.i(LOG_TAG, "setDeviceSpecificParamsSafe: brand=" + brand + ", parameters=" + parameters + ", _camera=" + _camera);
                    if (brand.contains("huawei")) {
                        parameters.set("hw-manual-exposure-value", "auto");
                        parameters.set("hw-manual-iso-value", "auto");
                        parameters.set("scene-mode", "hwauto");
                    } else if (brand.contains("samsung")) {
                        parameters.set("shot-mode", "10");
                    }
                    _camera.setParameters(parameters);
                }catch (Throwable err){
                    Log.e(LOG_TAG, "setDeviceSpecificParamsSafe -- failed, err=" + err.getMessage());
                }
            }
        }
        /**
         * With fromError true, no call is made on FocusControl and the camera is only released. Either way, all
         * photo, flash and torch state is reset, and _expectedFrameSize becomes -1 so that later
         * frames are dropped.
         */
        private void doStop(boolean fromError){
            Log.i(LOG_TAG, "VideoCapture.doStop --->");
            if(_focusControl != null){
                if(!fromError) _focusControl.onStop();
                _focusControl = null;
            }
            if(_camera != null){
                if(!fromError) {
                    try {
                        _camera.stopPreview();
                        _camera.setPreviewCallbackWithBuffer(null);
                        _camera.release();
                    } catch (Throwable err) {
                        Log.e(LOG_TAG, "VideoCapture.doStop - error=" + err.getMessage());
                    }
                } else {
                    try {
                        _camera.release();
                    } catch (Throwable err) {
                        Log.e(LOG_TAG, "VideoCapture.doStop - error=" + err.getMessage());
                    }
                }
                _camera = null;
                // Resetting the index makes the next doStart open the camera again.
                _openedCameraIndex = kUnitialized;
            }
            if(_surfaceEventsHandler != null){
                // Stops the orientation listening that doStart started.
                _surfaceEventsHandler.stopListenOrientationEvents();
                _surfaceEventsHandler.reset();
            }
            _photoWithFlash = false;
            _performingPhoto = false;
            _makePhoto = false;
            _torchMode = -1;
            _flashMode = -1;
            _supportedFocusModes = null;
            _supportedFlashModes = null;
            _expectedFrameSize = -1;
            _started = false;
            Log.i(LOG_TAG, "VideoCapture.doStop <<<--- _started=" + _started);
        }
        /**
         * Combines _starting, set at the beginning of doStart, with _started, so callers see the
         * capture as started while the camera is still opening.
         */
        boolean started(){
            return _starting || _started;
        }
        /**
         * With flash, takePicture delivers a full JPEG through _jpegPhotoFrameCallback. Without
         * flash, _makePhotoProc is posted after 50 ms and marks the next preview frame as the
         * photo, so that still image has the preview resolution.
         */
        private void doCaptureStillImage(){
            Log.i(LOG_TAG,"VideoCapture.doCaptureStillImage <<<");
            if( _photoWithFlash){
                _camera.takePicture(null, null, null, _jpegPhotoFrameCallback);
            } else {
                _handler.postDelayed(_makePhotoProc, _photoWithFlash ? TORCH_ACTIVATION_TIMEOUT_MS : 50);
            }
        }
        private void startPreview(){
            Log.i(LOG_TAG,"startPreview: _camera=" + _camera + " >>>");
            _camera.startPreview();
            Log.i(LOG_TAG,"startPreview: _camera=" + _camera + " STARTED! <<<");
        }

        /**
         * True from openCamera until doStop drops the camera.
         */
        boolean activeState(){
            return _camera != null;
        }
        /**
         * Binds the surface holder and then registers the frame callback. If setPreviewDisplay
         * fails, false is returned before any callback is set, so no frames arrive. With
         * pre-allocated buffers, PREVIEW_BUFFERS_COUNT arrays of one frame each are queued for the
         * camera to fill in turn. _expectedFrameSize records the frame length that onPreviewFrame
         * accepts.
         */
        private boolean preparePreview(int captureWidth, int captureHeight, SurfaceHolder holder){
            boolean res = false;
            if(_camera != null) {
                try {
                    _camera.setPreviewDisplay(holder);
                }catch (IOException err){
                    Log.e(LOG_TAG, "preparePreview: failed to setPreviewDisplay, err=" + err.getMessage() + ", _camera=" + _camera + ", surfaceHolder=" + holder);
                    return res;
                }
                // NV21 has 12 bits per pixel, so a 640x480 preview needs 640*480*12/8 = 460800
                // bytes.
                int bufferSize = (captureWidth * captureHeight * _pixelFormat.bitsPerPixel) / 8;
                if (_usePreAllocatedBufferForPreview) {
                    try {
                        for (int i = 0; i < PREVIEW_BUFFERS_COUNT; i++) {
                            byte[] buffer = new byte[bufferSize];
                            _camera.addCallbackBuffer(buffer);

                        }
                    } catch (Throwable err) {
                        return res;
                    }
                    _camera.setPreviewCallbackWithBuffer(this);
                } else {
                    _camera.setPreviewCallback(this);
                }
                _expectedFrameSize = bufferSize;
                res = true;
            }
            return res;
        }
        /**
         * Called for each preview frame and, through _jpegPhotoFrameCallback, once for each flash
         * photo. The first call raises the delivering thread to display priority. Ordinary frames
         * are forwarded only while _started and only when their length equals _expectedFrameSize,
         * with width and height left at -1. The frame flagged by _makePhoto is marked captured,
         * and a flash photo's JPEG is decoded first.
         */
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if(data == null || camera == null || _videoCaptureDevice == null){
                Log.e(LOG_TAG, "CameraWrapper.onPreviewFrame: error params, data=" + data + ", camera=" + camera + ", _videoCaptureDevice=" + _videoCaptureDevice);
                return ;
            }
            if(!_threadPrioritySet) {
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
                }catch (Throwable err){
                    Log.e(LOG_TAG, "Set play thread priority failed: " + err.getMessage());
                }
                _threadPrioritySet = true;
            }

            if(!_started || data.length == 0) return;

            int length = _expectedFrameSize;

            boolean captured = false;
            boolean withFlash = false;
            int width = -1, height = -1;
            long timeStamp = 0;
            if (_makePhoto) {
                captured = true;
                withFlash = _photoWithFlash;
                _makePhoto = false;
                _performingPhoto = false;
                // takePicture leaves the preview stopped, so it is restarted before the JPEG is
                // decoded. The bitmap's pixel bytes replace data, and their length and dimensions
                // are reported instead of the preview size. If decoding fails, length becomes -1
                // and the photo is dropped.
                if(_photoWithFlash) {
                    startPreview();
                    try {
                        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        ByteBuffer byteBuffer = ByteBuffer.allocate(bmp.getByteCount());
                        bmp.copyPixelsToBuffer(byteBuffer);
                        data = byteBuffer.array();
                        width = bmp.getWidth();
                        height = bmp.getHeight();
                        length = data.length;
                    } catch (Throwable err) {
                        length = -1;
                    }
                    Log.e(LOG_TAG, "CameraWrapper.onPreviewFrame photo with flash: w=" + width + ", h=" + height);
                }
            } else if (data.length != length) {
                length = -1;
            }

            if(length > 0) {
                nativeProvideCameraFrame(data, length, _videoCaptureDevice.nativeCapture, width, height, getFrameRotation(), captured, withFlash, timeStamp);
            }
            // The Android API documentation for Camera.addCallbackBuffer says the following:
            // After creating a preview display with setPreviewDisplay(android.view.SurfaceHolder),
            // setting the callback buffers with addCallbackBuffer(byte[]), and starting the preview with
            // startPreview(), the image data will be written into the supplied
            // buffer rather than newly allocated ones.
            if (_usePreAllocatedBufferForPreview && length == _expectedFrameSize) {
                camera.addCallbackBuffer(data);
            }
        }
        /**
         * Maps the integer mode to the camera's string, with any unknown value treated as off, and
         * applies it only when the camera lists that mode. getSupportedFlashModes returns null on
         * cameras without a flash, so nothing changes there. On success the cached _parameters are
         * replaced and the device's mode info is refreshed.
         */
        private void doSetFlashMode(int flashMode){
            String flashModeStr;
            switch(flashMode){
                case FLASH_MODE_ON: flashModeStr = Camera.Parameters.FLASH_MODE_ON; break;
                case FLASH_MODE_AUTO: flashModeStr = Camera.Parameters.FLASH_MODE_AUTO;break;
                default: flashModeStr = Camera.Parameters.FLASH_MODE_OFF;break;
            }
            Camera.Parameters params = _camera.getParameters();
            if(_supportedFlashModes == null){
                _supportedFlashModes = params.getSupportedFlashModes();
            }
            if(_supportedFlashModes != null && _supportedFlashModes.contains(flashModeStr) ){
                params.setFlashMode(flashModeStr);
                try {
                    _camera.setParameters(params);
                    _parameters = params;
                    VideoCaptureDeviceInfoAndroid.updateSupportedMode(_videoCaptureDevice, _parameters);
                } catch (Throwable err) {
                    Log.e(LOG_TAG, "SetTorchMode exception" + err);
                }
            }
        }
        private void doSetTorchMode(int torchMode){
            // torch mode is not applied to the camera
            Log.i(LOG_TAG, "CameraWrapper.doSetTorchMode");
        }
        /**
         * Maps a 0..1 request onto the camera zoom index: with _maxZoom 60, 0.5 gives (int)(50.0)
         * * 60 / 100 = 30. Only results from 0 to _maxZoom-1 are applied, so 1.0, which yields 60,
         * is ignored, as are negative requests. Nothing happens when zoom is unsupported or no
         * camera is open.
         */
        private void doSetZoom(float zoomScaledTo1){
            Log.i(LOG_TAG, "VideoCapture.doSetZoom" );
            if (_camera != null && _zoomSupported) {
                Camera.Parameters parameters = _camera.getParameters();
                int cameraZoom = (int)(zoomScaledTo1 * 100.0f) * _maxZoom / 100;
                int currentZoom = parameters.getZoom();
                if(cameraZoom >= 0 && cameraZoom < _maxZoom) {
                    parameters.setZoom(cameraZoom);
                    _camera.setParameters(parameters);
                    _parameters = parameters;
                    VideoCaptureDeviceInfoAndroid.updateSupportedMode(_videoCaptureDevice, _parameters);
                }
                Log.i(LOG_TAG, "zoomScaled_0to1: zoomScaledTo1=" + zoomScaledTo1 + ", cameraZoom=" + cameraZoom + ", currentZoom=" + currentZoom );
            }
        }

        /**
         * Forwards a normalized point to FocusControl, then reports it to native code with the
         * first argument true; onCameraFocus later reports with false.
         */
        private void doMoveFocus(PointF normalized){
            if(_camera != null && _focusControl != null) {
                _focusControl.onMoveFocus(normalized.x, normalized.y);
                if(_videoCaptureDevice != null) {
                    nativeOnVideoCapturePOIStateChanged(true, normalized.x, normalized.y, _videoCaptureDevice.nativeCapture);
                }
            }
        }

    }
    /**
     * Upper bound on the still-picture pixel count, used by setMaxPhotoWithFlashSize.
     */
    private static final int MAX_PHOTO_WITH_FLASH_SIZE_PIX = 4000000;

    /**
     * Integer flash codes used by callers; doSetFlashMode maps them to Camera.Parameters strings.
     */
    static final int FLASH_MODE_OFF = 0;

    static final int FLASH_MODE_ON = 1;

    static final int FLASH_MODE_AUTO = 2;

    static final int TORCH_MODE_OFF = 0;

    static final int TORCH_MODE_ON = 1;

    static final int TORCH_ACTIVATION_TIMEOUT_MS = 200;

    static final int TORCH_DISABLE_TIMEOUT_MS = 750;

    public static String LOG_TAG = "vie@cap:capture";

    /**
     * Computed once per process by isTablet and shared by all instances.
     */
    private static Boolean isTablet;

    /**
     * Requested width, height and maxFPS, set by StartCapture and read on the worker to configure
     * preview and picture sizes.
     */
    private CaptureCapabilityAndroid _currentCapability;
    private boolean _threadPrioritySet;

    private boolean _usePreAllocatedBufferForPreview;
    /**
     * Filled by StartCapture for PIXEL_FORMAT; its bitsPerPixel sizes the preview buffers.
     */
    PixelFormat _pixelFormat                                    = new PixelFormat();
    private final int PREVIEW_BUFFERS_COUNT                     = 2;
    /**
     * Volatile because they are written and read both by calling threads and by the worker thread.
     */
    private volatile boolean _makePhoto;
    private volatile boolean _performingPhoto;
    private volatile boolean _started;
    private boolean _starting;
    /**
     * _frameAngle and _correctionAngle are recomputed on each orientation change and summed by
     * getFrameRotation.
     */
    private int _frameAngle;

    private int PIXEL_FORMAT = ImageFormat.NV21;

    private int _correctionAngle;
    /**
     * Set when the surface is destroyed, so the next surfaceReady rebinds the preview and resumes
     * native capture.
     */
    private boolean _updatePreviewSurface;
    /**
     * Byte length of one preview frame, set by preparePreview; -1 after doStop.
     */
    private int _expectedFrameSize;

    private List<String> _supportedFocusModes;
    private List<String> _supportedFlashModes;

    private static int kUnitialized = -1;
    private int _torchMode = -1;
    private int _flashMode = -1;

    /**
     * Index of the camera currently open; doStart compares it with the requested device to decide
     * whether to reopen.
     */
    private int _openedCameraIndex                              = kUnitialized;

    private static boolean _activityRotationEnabled;

    /**
     * Handler on the worker looper, created by prepareHandlerThread. It posts commands and the
     * photo delay, and is passed to FocusControl and SurfaceEventsHandler.
     */
    private Handler _handler;

    /**
     * Set when StartCapture cannot start the camera yet; surfaceReady then starts it without
     * blocking.
     */
    private boolean _waitingSurfaceCreation;
    private SurfaceEventsHandler _surfaceEventsHandler;

    /**
     * Static weak references let static calls reach the latest instance and the host view without
     * keeping them alive.
     */
    private static WeakReference<VideoCapture> _captureInstance;
    private static WeakReference<ViewGroup> _parentFrame;
    private static WeakReference<Context> _workingContext;
    /**
     * Extra rotation added to every frame, already snapped to 0, 90, 180 or 270.
     */
    private static int _userDefinedFrameRotation;
    private VideoCaptureDeviceInfoAndroid.AndroidVideoCaptureDevice _videoCaptureDevice;
    private CameraThreadedWrapper _cameraWrapper = new CameraThreadedWrapper();
    /**
     * True only for FLASH_MODE_ON. It selects the takePicture path for stills and is reapplied as
     * ON or OFF on every start.
     */
    private boolean _photoWithFlash;

    /**
     * The only way to construct an instance; the new instance becomes the current one.
     */
    static VideoCapture Create(){
        return new VideoCapture();
    }
    /**
     * Clears the static reference only while it still points at the given instance, so closing an
     * older instance does not detach a newer one.
     */
    void Close(VideoCapture instance){
        Log.i(LOG_TAG, "Close: videoCapture=" + instance);
        if(instance == _captureInstance.get()){
            _captureInstance = null;
        }
    }

    /**
     * Stored statically, so it applies to every instance; for example, 100 becomes 90.
     */
    public static void SetUserDefinedPreviewRotation(int rotationDegree){
        _userDefinedFrameRotation = nearestAngle(rotationDegree);
    }

    /**
     * Pre-allocated preview buffers are used on every device except the one model matched here,
     * which gets plain setPreviewCallback.
     */
    private static boolean usePreAllocatedBuffersForPreview() {
        return !"MegaFon_SP-AI".equalsIgnoreCase(Build.DEVICE);
    }

    /**
     * Clearing the old weak reference makes its get() return null, so a previous instance no
     * longer receives SetParentFrameForCameraSurface calls.
     */
    private VideoCapture() {
        _usePreAllocatedBufferForPreview = usePreAllocatedBuffersForPreview();
        if(_captureInstance != null){
            _captureInstance.clear();
        }
        _captureInstance = new WeakReference<VideoCapture>(this);
    }

    /**
     * A non-null frame stores the context and frame and, if an instance exists, starts its worker
     * and attaches the surface. A null frame detaches the surface and clears both references,
     * after which StartCapture waits for a new frame.
     */
    public static void SetParentFrameForCameraSurface(final Context context, final boolean activityRotationEnabled, final ViewGroup parentFrame) {
        Log.i(LOG_TAG,"SetParentFrameForCameraSurface parentFrame=" + parentFrame + ", _captureInstance=" + _captureInstance);

        if(parentFrame != null){
            _activityRotationEnabled = activityRotationEnabled;
            _workingContext = new WeakReference<Context>(context);
            _parentFrame = new WeakReference<ViewGroup>(parentFrame);

            if(_captureInstance != null && _captureInstance.get() != null){_captureInstance.get().prepareHandlerThread();}
        } else {
            if (_captureInstance != null && _captureInstance.get() != null) {
                _captureInstance.get().removeSurface();
            }
            _workingContext = null;
            _parentFrame = null;
        }

    }
    /**
     * Detaches by passing a null frame to setParentFrame; skipped when either static reference is
     * already gone.
     */
    private void removeSurface(){
        if(_surfaceEventsHandler != null && _workingContext != null && _parentFrame != null) {
            _surfaceEventsHandler.setParentFrame(_workingContext.get(), _activityRotationEnabled, null);
        }
    }

    /**
     * Makes sure the worker thread runs and _handler is bound to its current looper; a handler
     * left from a stopped thread has a different looper and is replaced. SurfaceEventsHandler is
     * created once per instance and configured on the main thread, directly when already there,
     * otherwise by posting to the main looper and blocking until that finishes. Returns false when
     * no looper is available, the wait was interrupted, or the static references were cleared
     * meanwhile.
     */
    private boolean prepareHandlerThread(){
        Log.i(LOG_TAG,"prepareHandlerThread _handler=" + _handler + ", _started=" + _started + ", this=" + this);
        boolean res = false;
        _cameraWrapper.startHandlerThread();
        if (_handler == null || _handler.getLooper() != _cameraWrapper.getLooper()) {
            Looper looper = _cameraWrapper.getLooper();
            if (looper == null) return res;
            _handler = new Handler(looper);
        }
        if (_surfaceEventsHandler == null) {
            _surfaceEventsHandler = new SurfaceEventsHandler(this);
        }
        if (SurfaceEventsHandler.UiThread()){
            _surfaceEventsHandler.setContext(_handler);
            _surfaceEventsHandler.setParentFrame(_workingContext.get(), _activityRotationEnabled, _parentFrame.get());
            res = true;
        } else {
            final CountDownLatch latch = new CountDownLatch(1);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Log.i(LOG_TAG, "prepareHandlerThread.run");
                    if(_workingContext != null &&  _parentFrame != null) {
                        _surfaceEventsHandler.setContext(_handler);
                        _surfaceEventsHandler.setParentFrame(_workingContext.get(), _activityRotationEnabled, _parentFrame.get());
                    }
                    latch.countDown();
                }
            });
            try {
                latch.await();
                res = _workingContext != null && _parentFrame != null;
            }catch (InterruptedException e){
                Log.w(LOG_TAG, "prepareHandlerThread error=" + e.getMessage());
            }
        }
        return res;
    }



    /**
     * Removes any pending post of the same runnable first, so at most one copy is scheduled.
     */
    private void scheduleProc(Runnable proc, int timeout){
        unscheduleProc(proc);
        _handler.postDelayed(proc, timeout);
    }
    private void unscheduleProc(Runnable proc){
        _handler.removeCallbacks(proc);
    }

    /**
     * True only while both the context and the parent frame are still reachable.
     */
    private boolean parentFrameForCameraAdded() {
        Log.i(LOG_TAG, "parentFrameForCameraAdded _workingContext=" + _workingContext + ", _workingContext.get=" + (_workingContext != null ? _workingContext.get() : null) + ", _parentFrame=" + _parentFrame + ", _parentFrame.get=" + (_parentFrame != null ? _parentFrame.get() : null));
        return _workingContext != null && _workingContext.get() != null && _parentFrame != null && _parentFrame.get() != null;
    }

    /**
     * Records the device and requested format, then starts the camera synchronously if the parent
     * frame and surface already exist; otherwise it sets _waitingSurfaceCreation and surfaceReady
     * starts it later. Returns 0 in both cases, including when opening the camera fails on the
     * worker, and -1 only when prepareHandlerThread fails.
     */
    public int StartCapture(VideoCaptureDeviceInfoAndroid.AndroidVideoCaptureDevice captureDevice, final int width, final int height, final int frameRate) {
        int res = 0;
        Log.i(LOG_TAG, String.format("VideoCapture.StartCapture: w=%d, h=%d, fps=%s, front=%b >>>", width, height, frameRate, captureDevice.frontCamera) + ", captureDevice=" + captureDevice);

        _videoCaptureDevice = captureDevice;
        _currentCapability = new CaptureCapabilityAndroid();
        _currentCapability.width = width;
        _currentCapability.height = height;
        _currentCapability.maxFPS = frameRate;
        PixelFormat.getPixelFormatInfo(PIXEL_FORMAT, _pixelFormat);
        if(!parentFrameForCameraAdded()){
            _waitingSurfaceCreation = true;
        } else {
            if(!prepareHandlerThread()) {
                return -1;
            }
            if(!_surfaceEventsHandler.cameraSurfaceCreated()) {
                _waitingSurfaceCreation = true;
            } else {
                _cameraWrapper.startCapture(true);
            }
        }

        return res;
    }

    /**
     * The synchronous stop runs on the worker before that thread shuts down, so the camera is
     * released on the thread that opened it. Both flags are cleared first, so surface callbacks
     * that arrive during the stop neither start nor rebind the camera.
     */
    public int StopCapture() {
        Log.i(LOG_TAG, "VideoCapture.StopCapture _started=" + _started + " >>>");
        _updatePreviewSurface = false;
        _waitingSurfaceCreation = false;
        _cameraWrapper.stopCapture(true);
        _cameraWrapper.stopHandlerThread();
        Log.i(LOG_TAG, "VideoCapture.StopCapture _started=" + _started + " <<<");
        return 0;
    }

    /**
     * Completes a start that StartCapture deferred, without blocking. After a destroyed surface it
     * rebinds the preview and resumes native capture. Focus control hears about the container size
     * on every call.
     */
    @Override
    public void surfaceReady() {
        Log.i(LOG_TAG, "VideoCapture.surfaceReady: _started=" + _started + ", _waitingSurfaceCreation=" + _waitingSurfaceCreation + ", _currentCapability=" + _currentCapability + ", _videoCaptureDevice=" + _videoCaptureDevice + " >>>");

        if(_waitingSurfaceCreation) {
            _cameraWrapper.startCapture(false);
            _waitingSurfaceCreation = false;
        }
        if(_updatePreviewSurface){
            _cameraWrapper.onCameraSurfaceChanged();
            _updatePreviewSurface = false;
            if(_videoCaptureDevice != null) nativeOnResume(_videoCaptureDevice.nativeCapture);
        }
        _cameraWrapper.containerSizeChanged();
    }

    @Override
    public void cameraSurfaceChanged() {
        Log.i(LOG_TAG, "cameraSurfaceChanged: _started=" + _started + ", _currentCapability=" + _currentCapability + ", activeState=" + _cameraWrapper.activeState());
        // Forwards size changes only while a camera is open and started.
        if(_cameraWrapper.activeState() && _currentCapability != null && _started){
            _cameraWrapper.containerSizeChanged();
        }
    }

    /**
     * Pauses native capture if the camera is started or still starting, and marks the preview for
     * rebinding on the next surfaceReady.
     */
    @Override
    public void surfaceDestroyed() {
        if (_videoCaptureDevice != null && _cameraWrapper.started()) {
            nativeOnPause(_videoCaptureDevice.nativeCapture);
        }
        _updatePreviewSurface = true;
    }

    /**
     * Recomputes the base frame angle and the device correction from the surface angle, then
     * passes the combined rotation to focus control. Ignored until StartCapture has set a device.
     */
    @Override
    public void cameraSurfaceOrientationChanged(int angle) {
        if(_videoCaptureDevice != null){
            _correctionAngle = frameRotationForNonStandardDevices(angle);
            _frameAngle = calcFrameAngle(_videoCaptureDevice.cameraOrientation, angle);
            Log.i(LOG_TAG, String.format("cameraSurfaceOrientationChanged: _frameAngle=%d, _correctionAngle=%d, surfaceAngle=%d, cameraOrientation=%d, front camera=%b", _frameAngle, _correctionAngle, angle, _videoCaptureDevice.cameraOrientation, _videoCaptureDevice.frontCamera));
            _cameraWrapper.onRotated(getFrameRotation());
            _cameraWrapper.containerSizeChanged();
        }
    }
    /**
     * Returns an extra rotation for a few listed device models, chosen by isPortrait, and 0 for
     * every other device.
     */
    private int frameRotationForNonStandardDevices(int sfcAngle){
        int res = 0;
        boolean portrait = isPortrait(sfcAngle);
        if("GT-S5830".equalsIgnoreCase(Build.DEVICE) ||
                "GT-S5360".equalsIgnoreCase(Build.DEVICE) ||
                "GT-S5660".equalsIgnoreCase(Build.DEVICE)) {
            res = portrait ? 90 : 270;
        }
        if("GT-B5512".equalsIgnoreCase(Build.DEVICE)){
            res = portrait ? 270 : 90;
        }
        return res;
    }

    /**
     * Snaps to the nearest of 0, 90, 180 and 270: 100 gives 90 and 300 gives 270. The exact
     * boundaries 45, 135, 225 and 315 match no branch and give 0.
     */
    protected static int nearestAngle(int angle)
    {
        int r = 0;
        if(angle > 315 || angle < 45) {
        }
        else if((angle > 225) && (angle < 315)){
            r = 270;
        }
        else if( (angle > 45) && (angle < 135)){
            r = 90;
        }
        else if((angle > 135) && (angle < 225)){
            r = 180;
        }
        return r;
    }

    /**
     * Uses the sum form when the camera orientation is 90, or for a tablet's back camera, unless
     * the device is in the listed group; otherwise it uses the difference form. Orientation 90
     * with surface 270 gives (90 + 270) % 360 = 0, and orientation 270 with surface 90 gives (270
     * + 360 - 90) % 360 = 180. Because && binds tighter than ||, the first product string matches
     * for any camera, while the other two devices match only for the front camera.
     */
    private int calcFrameAngle(int cameraOrientation, int surfaceAngle){
        boolean needWA = isTablet() && !IsFrontCamera();
        // devices on which the frame is always rotated the opposite way
        boolean fd = Build.PRODUCT.contains("Motorola Nexus X") || (Build.PRODUCT.contains("shamu")) && IsFrontCamera();
        fd = fd || "Nexus 6P".equalsIgnoreCase(Build.MODEL) && IsFrontCamera();
        return !fd && (needWA || cameraOrientation == 90)
                ? (cameraOrientation + surfaceAngle) % 360
                : (cameraOrientation + 360 - surfaceAngle) % 360;
    }
    /**
     * Decided from the screen layout size, where large or bigger counts as a tablet, and cached
     * statically; while the context is gone it returns false without caching.
     */
    private boolean isTablet() {
        boolean res = false;
        if (isTablet != null) {
            res = isTablet;
        } else if(_workingContext.get() != null ){
            res = isTablet = (_workingContext.get().getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        return res;
    }
    /**
     * A missing device counts as a front camera.
     */
    private boolean IsFrontCamera(VideoCaptureDeviceInfoAndroid.AndroidVideoCaptureDevice captureDevice) {
        return captureDevice == null || captureDevice.frontCamera;
    }

    /**
     * The preference is kept even while stopped, since doStart reapplies it as ON or OFF.
     * FLASH_MODE_AUTO is sent to a running camera but becomes OFF on the next start.
     */
    private void SetFlashMode(int flashMode){
        Log.i(LOG_TAG, "SetFlashMode mode=" + flashMode + ", _started=" + _started);
        _photoWithFlash = flashMode == FLASH_MODE_ON;
        if(_started) {
            _cameraWrapper.setFlashMode(flashMode);
        }
    }

    /**
     * Stored for doStart and forwarded only while running.
     */
    private void SetTorchMode(int torchMode){
        Log.i(LOG_TAG, "SetTorchMode mode=" + torchMode + ", _torchMode=" + _torchMode );

        _torchMode = torchMode;
        if(_started) _cameraWrapper.setTorchMode(torchMode);
    }

    private void SetFocusMode(int mode){
        Log.i(LOG_TAG, "SetFocusMode mode=" + mode + ", skip. Focus control is used instead!");
    }

    private void SetFocusAndExposureMode(int exposureMode){
    }

    /**
     * isRegion only appears in the log; the point is forwarded only while started.
     */
    private void SetPointOfInterest(float x, float y, boolean isRegion){
        Log.i(LOG_TAG, "SetPointOfInterest x=" + x + ", y=" + y + ", reset=" + isRegion);
        if(_started) {
            _cameraWrapper.moveFocusAtPoint(x, y);
        }
    }
    /**
     * Unlike the other setters it does not check _started; doSetZoom does nothing without an open
     * camera.
     */
    private void SetZoom(float zoomScale){
        _cameraWrapper.setZoom(zoomScale);
    }
    /**
     * Returns -1 while a photo is in progress or when the command could not be run, and 0 once the
     * capture has been started; the image itself arrives later as a captured frame.
     */
    private int StillImageCapture(){
        Log.i(LOG_TAG,"StillImageCapture _performingPhoto=" + _performingPhoto + ", _photoWithFlash=" + _photoWithFlash);
       return !_performingPhoto && _cameraWrapper.captureStillImage() ? 0 : -1;
    }

    /**
     * Returns the wrapper's cached parameters only for the active device, matched
     * case-insensitively by unique name, and null otherwise.
     */
    Camera.Parameters getCameraParameters(String deviceUniqueId){
        Log.i(LOG_TAG, "getCameraParameters deviceUid=" + deviceUniqueId + ", _videoCaptureDevice=" + _videoCaptureDevice);
        return _videoCaptureDevice != null && _videoCaptureDevice.deviceUniqueName.equalsIgnoreCase(deviceUniqueId) ? _cameraWrapper.getCameraParameters() : null;
    }
    /**
     * Ignores a null camera or null parameters and logs a rejection instead of throwing it.
     */
    static void setCameraParametersSafe(Camera camera, Camera.Parameters params){
        if(camera != null && params != null){
            try {
                camera.setParameters(params);
            }catch (Throwable err){
                Log.e(LOG_TAG, "setCameraParametersSafe error=" + err.getMessage() + ", params=" + params.toString());
            }
        }
    }

    /**
     * Runs on the worker and marks the next frame that reaches onPreviewFrame as the still image.
     */
    private final Runnable _makePhotoProc = new Runnable() {
        @Override
        public void run() {
            Log.i(LOG_TAG, "makePhoto");
            _performingPhoto = true;
            _makePhoto = true;
        }
    };

    @Override
    public void onCameraFocus(float normalizedX, float normalizedY) {
        Log.i(LOG_TAG, "VideoCapture.onCameraFocus x=" + normalizedX + ", y=" + normalizedY);
        if(_started) {
            if (_videoCaptureDevice != null) {
                nativeOnVideoCapturePOIStateChanged(false, normalizedX, normalizedY, _videoCaptureDevice.nativeCapture);
            }
        }
    }

    /**
     * Sums the base, correction and user angles modulo 360: 270 + 90 + 90 = 450 gives 90.
     */
    private int getFrameRotation() {
        return (_frameAngle + _correctionAngle + _userDefinedFrameRotation) % 360;
    }

    private boolean IsFrontCamera() {
        return IsFrontCamera(_videoCaptureDevice);
    }
    /**
     * Starts at kUnitialized; isPortrait compares angles against it.
     */
    private int _nativePortraitOrientation = kUnitialized;
    /**
     * True when angle equals _nativePortraitOrientation or that value plus 180, modulo 360.
     */
    private boolean isPortrait(int angle){
        return _nativePortraitOrientation == angle || ((_nativePortraitOrientation + 180) % 360) == angle;
    }

    /**
     * Implemented in native code. captureObject is the device's nativeCapture handle, and captured
     * and captureWithFlash mark still images.
     */
    native void nativeProvideCameraFrame(byte[] cameraFrame,
                                         int length,
                                         long captureObject,
                                         int width,
                                         int height,
                                         int rotation,
                                         boolean captured,
                                         boolean captureWithFlash,
                                         long timestamp);
    native void nativeOnError(long captureObject);

    native void nativeOnPause(long captureObject);
    native void nativeOnResume(long captureObject);
    native  void nativeOnVideoCapturePOIStateChanged(boolean supported,   float normalizedX, float normalizedY, long captureObject);
}

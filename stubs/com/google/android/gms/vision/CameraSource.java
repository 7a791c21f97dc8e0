// Stand-in for Google Play services' com.google.android.gms.vision.CameraSource: start() opens the
// back camera (the only android.hardware.Camera field, which the scan screens read by reflection
// for the torch), shows the preview on the holder, and passes each NV21 preview frame to the
// detector on a worker thread, dropping frames while one is being decoded.
package com.google.android.gms.vision;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Opens the default back camera, sets continuous-picture focus only if asked and supported, and
 * sends each NV21 preview frame to the detector on one worker thread. Frames that arrive while a
 * decode is running are dropped through the busy flag. A second start does nothing. Stop detaches
 * the callback before it releases the camera and shuts down the worker.
 */
public final class CameraSource {
    private final Detector<?> detector;
    private final boolean autoFocus;
    private Camera camera;
    private ExecutorService worker;

    private CameraSource(Detector<?> detector, boolean autoFocus) {
        this.detector = detector;
        this.autoFocus = autoFocus;
    }

    public CameraSource start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return this;
        }
        Camera opened = Camera.open();
        if (opened == null) {
            throw new IOException("Could not find requested camera.");
        }
        Camera.Parameters parameters = opened.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (autoFocus && focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            opened.setParameters(parameters);
        }
        final ExecutorService frames = Executors.newSingleThreadExecutor();
        final AtomicBoolean busy = new AtomicBoolean();
        opened.setPreviewDisplay(holder);
        opened.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera previewCamera) {
                if (data == null || !busy.compareAndSet(false, true)) {
                    return;
                }
                Camera.Size size = previewCamera.getParameters().getPreviewSize();
                final Frame frame = new Frame.Builder().setNv21Data(data, size.width, size.height).build();
                frames.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            detector.receiveFrame(frame);
                        } finally {
                            busy.set(false);
                        }
                    }
                });
            }
        });
        opened.startPreview();
        camera = opened;
        worker = frames;
        return this;
    }

    public void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            worker.shutdown();
            worker = null;
        }
    }

    public static final class Builder {
        private final Detector<?> detector;
        private boolean autoFocus;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setAutoFocusEnabled(boolean autoFocusEnabled) {
            this.autoFocus = autoFocusEnabled;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, autoFocus);
        }
    }
}

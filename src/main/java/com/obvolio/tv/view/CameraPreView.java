/*
 * Drives a camera preview through a supplied SurfaceView's holder, and lays out this ViewGroup's
 * first child centered at the preview's aspect ratio. setCamera stores the camera's supported
 * preview sizes and requests layout. onMeasure then picks previewSize from those sizes for its own
 * bounds, and onLayout and surfaceChanged both read that choice. The holder callbacks attach the
 * display, reapply the size and stop the preview as the surface is created, resized and destroyed.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

public class CameraPreView extends ViewGroup implements SurfaceHolder.Callback {
    private final String tag = "CameraPreView";
    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    /**
     * Null until setCamera receives a camera; while null, onMeasure picks no preview size.
     */
    List supportedSizes;
    /**
     * Set in onMeasure; onLayout takes its ratio from it, and surfaceChanged prefers it over the
     * widest supported size.
     */
    Camera.Size previewSize;
    Camera camera;

    public CameraPreView(Context context, SurfaceView surfaceView) {
        super(context);
        this.surfaceView = surfaceView;
        surfaceHolder = this.surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public SurfaceHolder getHolder() {
        return surfaceHolder;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(getChildCount() > 0) {
            final View child = getChildAt(0);
            final int width = r - l;
            final int height = b - t;

            // With no previewSize yet, the ratio is the view's own, so the child fills the whole
            // area.
            int prevWidth = width;
            int prevHeight = height;
            if(previewSize != null) {
                prevWidth = previewSize.width;
                prevHeight = previewSize.height;
            }

            //Center the child and keep the camera preview ratio.
            if (width * prevHeight > height * prevWidth) {
                // Cross-multiplying compares the two width/height ratios without a division; here
                // the view is relatively wider, so the child keeps full height and is centered
                // horizontally.
                final int scaleWidth = height * prevWidth / prevHeight;
                child.layout((width - scaleWidth) / 2, 0, (width + scaleWidth) / 2, height);
            } else {
                // For a 1080x1920 view and a 1920x1080 preview, scaleHeight is 1080*1080/1920 =
                // 607, so the child spans 656 to 1263 vertically.
                final int scaleHeight = width * prevHeight / prevWidth;
                child.layout(0, (height - scaleHeight) / 2, width, (height + scaleHeight) / 2);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        if(supportedSizes != null) {
            previewSize = findBestPreviewSize(supportedSizes, width, height);
        }
    }

    /**
     * The first pass keeps sizes within 0.1 of the target ratio and takes the one whose height is
     * nearest targetHeight, keeping the earlier one on ties. For a 1920x1080 target, 1440x1080
     * (1.33) is skipped and 1920x1080 beats 1280x720. If no size passes, the second pass ignores
     * ratio. Returns null only for a null or empty list.
     */
    private Camera.Size findBestPreviewSize(List<Camera.Size> sizes, int targetWidth, int targetHeight) {
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double)targetWidth / targetHeight;
        if(sizes == null) return null;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeightSetting = targetHeight;

        for (Camera.Size size : sizes) {
            double ratio = (double)size.width / size.height;
            if(Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if(Math.abs(size.height - targetHeightSetting) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        if(optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for(Camera.Size size : sizes) {
                if(Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Takes ownership: any previous camera is stopped and released first, and passing null does
     * only that.
     */
    public void setCamera(Camera camera) {
        if(this.camera != null) {
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
        this.camera = camera;
        if(this.camera != null) {
            supportedSizes = this.camera.getParameters().getSupportedPreviewSizes();
            // Layout runs later, so the preview starts at the camera's current size; only
            // surfaceChanged applies the measured one.
            requestLayout();

            Camera.Parameters params = this.camera.getParameters();
            if(params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                this.camera.setParameters(params);
            }
            try {
                this.camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.camera.startPreview();
        }
    }

    /**
     * Fetches fresh parameters each time and defaults to the widest supported size, the first on
     * equal widths. previewSize replaces that default once onMeasure has chosen one.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if(camera != null) {

            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> sizes = params.getSupportedPreviewSizes();
            Camera.Size selected = sizes.get(0);
            for (int i = 0; i < sizes.size(); i++) {
                if (sizes.get(i).width > selected.width)
                    selected = sizes.get(i);
            }

            if (previewSize != null) {
                selected = previewSize;
            }

            camera.stopPreview();
            params.setPreviewSize(selected.width, selected.height);
            camera.setParameters(params);
            camera.startPreview();

        }
    }

    /**
     * Attaches the holder only if a camera is already set; a failure is logged and ignored.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("@@@", "surfaceCreated");
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            Log.e(tag, "IOException caused by setPreviewDisplay()", e);
        }
    }

    /**
     * Stops the preview but keeps the camera; it is released only when setCamera replaces it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
        }
    }
}

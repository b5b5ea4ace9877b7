/*
 * A VideoView whose measured size ignores the parent's measure specs. It takes the full default
 * display size in pixels until setDimensions supplies a fixed width and height; from then on that
 * size is used for every measure pass.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.VideoView;

import com.obvolio.tv.data.AppController;

public class MyVideoView extends VideoView {
    private int dimensionWidth = 0;
    private int dimensionHeight = 0;
    boolean useCustomSize = false;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        AppController.Debug("MyVideoView - onMeasure(widthMeasureSpec) : " + widthMeasureSpec);
        AppController.Debug("MyVideoView - onMeasure(heightMeasureSpec) : " + heightMeasureSpec);
        if (useCustomSize) {
            this.setMeasuredDimension(dimensionWidth, dimensionHeight);
        } else {
            Display screen = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            this.setMeasuredDimension(screen.getWidth(), screen.getHeight());
        }
    }

    public void setDimensions(int width, int height) {
        // The custom size stays on for good. No layout is requested here, so the new size takes
        // effect on the next measure pass.
        this.useCustomSize = true;
        AppController.Debug("MyVideoView - setDimensions(w) : " + width);
        AppController.Debug("MyVideoView - setDimensions(y) : " + height);
        this.dimensionHeight = height;
        this.dimensionWidth = width;
    }
}

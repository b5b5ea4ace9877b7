/*
 * Moves a playing VideoLiveView out of its activity layout into a small floating overlay window,
 * sends the activity to the back, and lets the user drag the overlay or double-tap it to close.
 * initWindowView must run first: it stores the video size and creates the overlay layout, window
 * manager, layout params and touch handling that goWindow and remove rely on. goWindow adds the
 * overlay at two fifths of the screen width with the video's aspect ratio and reparents the video
 * into it. close removes the overlay, notifies the handler when asked, and brings this app's
 * running tasks back to the front.
 */
package com.obvolio.tv.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.obvolio.tv.R;

import java.util.List;

public class WindowView {

    Context             context;
    WindowManager       windowManager;
    WindowManager.LayoutParams layoutParams ;
    Thread              tapThread;
    View                windowLayout ;
    /**
     * True when the last close came from the close button, false when it came from a double tap.
     */
    boolean             closing ;
    int                 deviceWidth, deviceHeight ;
    /**
     * volatile because the timer thread clears it while the UI thread reads it.
     */
    volatile boolean    tapLocked ;
    FrameLayout         containerLayout;

    VideoLiveView       videoView;
    Handler             handler ;

    int                 videoWidth, videoHeight ;

    /**
     * Raw screen coordinates of the drag anchor, moved along with the window.
     */
    float	            touchX = 0 ;
    float	            touchY = 0 ;


    /**
     * Read once in the constructor; createLayoutParams and getWindowSize place and size the
     * overlay from these values.
     */
    private void readScreenSize() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        deviceWidth  = display.getWidth() ;
        deviceHeight = display.getHeight() ;
    }

    // A second tap within 300 ms closes the floating window
    private void handleTap() {
        // A second ACTION_UP while locked closes with close(false), so the handler is not
        // notified.
        if ( tapLocked ) {
            close( false ) ;
        }
        else {
            tapLocked = true ;

            // The timer only clears the lock after 300 ms; nothing cancels it once started.
            tapThread = new Thread( new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(300);
                                                tapLocked = false ;
                                            }
                                            catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        } } ) ;
            tapThread.start();
        }
    }

    /**
     * Offsets are truncated to whole pixels; layoutParams is null only before initWindowView.
     */
    private void moveWindow(float dx, float dy) {
        if ( layoutParams != null ) {
            layoutParams.x += (int) dx ;
            layoutParams.y += (int) dy ;

            windowManager.updateViewLayout( windowLayout, layoutParams );
        }
    }

    private void createLayoutParams() {
        int LAYOUT_FLAG ;
        // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlays, while older
        // versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // Starts in the bottom-right corner with TOP|START gravity, e.g. a 1080x1920 screen and
        // 1920x1080 video give a 432x243 window at (648, 1677); not focusable, so key input still
        // reaches what lies beneath.
        layoutParams = new WindowManager.LayoutParams( getWindowSize()[0], getWindowSize()[1],
                                                deviceWidth - getWindowSize()[0],deviceHeight - getWindowSize()[1],
                                                  LAYOUT_FLAG,
                                                  WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                                PixelFormat.TRANSLUCENT );

        layoutParams.gravity = Gravity.TOP | Gravity.START;
    }

    public WindowView(Context context, Handler handler ) {
        this.context = context ;
        this.handler = handler ;

        readScreenSize() ;
    }

    /**
     * called is true for the close button, which also posts 999 to the handler; the overlay is
     * removed before any task is moved.
     */
    public void close( boolean called ) {
        if ( called ) {
            handler.sendEmptyMessage( 999 ) ;
        }

        remove();
        closing = called ;

        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Each of up to three running tasks whose top activity belongs to this app is moved to the
        // front.
        List<ActivityManager.RunningTaskInfo> runningTask = activityManager.getRunningTasks(3);
        if (!runningTask.isEmpty()) {
            int iSize = runningTask.size();
            for (int index = 0; index < iSize; index++) {
                ActivityManager.RunningTaskInfo recentTask = runningTask.get(index);
                ComponentName topActivity = recentTask.topActivity;
                if (topActivity.getPackageName().equals(context.getPackageName())) {
                    activityManager.moveTaskToFront(recentTask.id, 0);
                }
            }
        }
    }

    /**
     * Width is two fifths of the screen width and height keeps the video's aspect using integer
     * division; a videoWidth of zero throws ArithmeticException.
     */
    public int[] getWindowSize() {
        Log.d("KSYLive", "WindowView - getWindowSize(deviceWidth) : " + deviceWidth ) ;
        Log.d("KSYLive", "WindowView - getWindowSize(videoHeight) : " + videoHeight ) ;
        Log.d("KSYLive", "WindowView - getWindowSize(videoWidth) : " + videoWidth ) ;

        int[]	x = new int[2] ;

        x[0] = deviceWidth * 2 / 5 ;
        x[1] = x[0] * videoHeight / videoWidth ;

        return x ;
    }
    public boolean goWindow() {
        Log.d("KSYLive", "WindowView - goWindow()" ) ;
        // Returns false without changing anything unless initWindowView has already run.
        if (videoView != null && layoutParams != null && containerLayout != null) {
            // Rebuilt so each opening starts again in the bottom-right corner, even if an earlier
            // overlay was dragged away.
            createLayoutParams();

            windowManager.addView(windowLayout, layoutParams);

            // The video is paused while it moves from its FrameLayout parent in the activity to
            // the overlay, then resumed once resized.
            videoView.pause();

            ((FrameLayout) videoView.getParent()).removeView( videoView );

            ((Activity)context).moveTaskToBack(true) ;

            containerLayout.addView(videoView);
            // Read after addView so these are the container's FrameLayout params; setLayoutSize
            // receives the same size as the view.
            FrameLayout.LayoutParams	params = (FrameLayout.LayoutParams)videoView.getLayoutParams() ;
            params.width = getWindowSize()[0] ;
            params.height = getWindowSize()[1] ;
            videoView.setLayoutParams( params ) ;
            videoView.setLayoutSize( params.width, params.height );

            videoView.resume();

            return true;
        }
        else {
            return false ;
        }
    }

    /**
     * The context must be an Activity, since the overlay layout is inflated through its layout
     * inflater.
     */
    public void initWindowView( VideoLiveView videoView, int videoWidth, int videoHeight ) {
        Log.d("KSYLive", "WindowView - initWindowView(videoWidth) : " + videoWidth ) ;
        Log.d("KSYLive", "WindowView - initWindowView(videoHeight) : " + videoHeight ) ;

        this.videoWidth = videoWidth ;
        this.videoHeight = videoHeight ;

        this.videoView = videoView ;
        windowLayout = ((Activity) context).getLayoutInflater().inflate(R.layout.video_view_window, null);

        createLayoutParams();

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        containerLayout = (FrameLayout) windowLayout.findViewById(R.id.window_live_page_layout);

        windowLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean	touchconsumed = false ;

                // DOWN records the anchor and consumes the gesture so MOVE and UP follow; every UP
                // counts as a tap, even after a drag.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        touchconsumed = true ;
                        break ;

                    case MotionEvent.ACTION_UP:
                        handleTap() ;
                        touchconsumed = false ;
                        break ;

                    case MotionEvent.ACTION_MOVE: {
                        float rawX = event.getRawX();
                        float rawY = event.getRawY();
                        float dx = rawX - touchX;
                        float dy = rawY - touchY;
                        moveWindow(dx, dy);
                        // The anchor advances only by the whole pixels moved, so fractions carry
                        // into the next event.
                        touchX += (int) dx;
                        touchY += (int) dy;
                        touchconsumed = false ;
                        break ;
                    }
                }
                return touchconsumed ;
            }
        });

        ImageButton btnClose = (ImageButton) windowLayout.findViewById(R.id.window_close_btn);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close( true ) ;
            }
        });

    }

    /**
     * Must only run while the overlay is attached, since WindowManager.removeView throws
     * IllegalArgumentException for a view that is not.
     */
    public void remove() {
        videoView.pause() ;
        containerLayout.removeView(videoView);

        windowManager.removeView( windowLayout );
    }


}

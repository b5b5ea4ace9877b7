/*
 * Turns touches on a RecyclerView into item click and long-press callbacks by feeding events
 * through a GestureDetector. onInterceptTouchEvent finds the child under the touch and passes the
 * event to the detector, reporting a click when the detector signals a single tap-up. Long presses
 * are reported from the detector's own callback, and both callbacks get the touched child and its
 * adapter position.
 */
package com.obvolio.tv.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports item clicks and long presses on a RecyclerView
 */
public class RecyclerViewOnItemClickListener extends RecyclerView.SimpleOnItemTouchListener{

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    private GestureDetector gestureDetector;

    private OnItemClickListener itemClickListener;

    public RecyclerViewOnItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener){
        this.itemClickListener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true on a tap's up
                // event, which onInterceptTouchEvent treats as a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if(childView != null && itemClickListener != null){
                    itemClickListener.onItemLongClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        // The condition short-circuits, so the detector only sees events that land on a child
        // while a listener is set. The position passed on can be RecyclerView.NO_POSITION if the
        // child has no adapter position.
        if(childView != null && itemClickListener != null && gestureDetector.onTouchEvent(e)){
            itemClickListener.onItemClick(childView, rv.getChildAdapterPosition(childView));
            return true;
        }
        return false;
    }
}

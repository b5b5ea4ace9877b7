/*
 * Adds no behaviour of its own; it only passes its arguments to LinearLayoutManager.
 */
package com.obvolio.tv.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class MyLinearLayoutManager extends LinearLayoutManager {
    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}

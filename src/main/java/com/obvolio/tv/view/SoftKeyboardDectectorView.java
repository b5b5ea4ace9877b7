package com.obvolio.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Added full size with addContentView; reports the soft keyboard opening (with its height in px)
 * and closing. The height is what the window loses at its bottom beyond the smallest loss seen in
 * the current orientation (the navigation bar).
 */
public class SoftKeyboardDectectorView extends View implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnShownKeyboardListener {
        void onShowSoftKeyboard(int height);
    }

    public interface OnHiddenKeyboardListener {
        void onHiddenSoftKeyboard();
    }

    private OnShownKeyboardListener shownListener;
    private OnHiddenKeyboardListener hiddenListener;
    private boolean keyboardShown = false;
    private int rootWidth = -1;
    private int baseInset = 0;
    private final Rect frame = new Rect();

    public SoftKeyboardDectectorView(Context context) {
        super(context);
    }

    public void setOnShownKeyboard(OnShownKeyboardListener listener) {
        shownListener = listener;
    }

    public void setOnHiddenKeyboard(OnHiddenKeyboardListener listener) {
        hiddenListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onGlobalLayout() {
        View root = getRootView();
        getWindowVisibleDisplayFrame(frame);
        int inset = root.getHeight() - frame.bottom;

        // 회전 등으로 폭이 바뀌면 기준값을 다시 잡는다
        if (root.getWidth() != rootWidth || inset < baseInset) {
            rootWidth = root.getWidth();
            baseInset = Math.max(inset, 0);
        }

        int keyboardHeight = inset - baseInset;
        boolean shown = keyboardHeight > root.getHeight() / 6;
        if (shown == keyboardShown) return;
        keyboardShown = shown;

        if (shown) {
            if (shownListener != null) shownListener.onShowSoftKeyboard(keyboardHeight);
        } else if (hiddenListener != null) {
            hiddenListener.onHiddenSoftKeyboard();
        }
    }
}

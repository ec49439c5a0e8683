/*
 * Keeps an enclosing scrolling parent from taking over a drag while the drag is at least as wide
 * as it is tall, so the list can scroll sideways inside a vertical container. The down event
 * records the start point, and each move compares the distance travelled on both axes. The parent
 * is released when the gesture ends. The list's own interception logic always decides the return
 * value.
 */
package com.dorrifen.menuwhite.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal list that keeps a sideways drag to itself when it sits inside a vertical scroll,
 * and lets a mostly vertical drag go to the parent.
 */
public class HorizontalRecyclerView extends RecyclerView {

    /**
     * Position of the down event in this view's coordinates; every move is measured from it.
     */
    private float startX;
    private float startY;

    public HorizontalRecyclerView(Context context) {
        super(context);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                // Claimed at once on down, so the parent cannot intercept the first move before
                // the direction is known.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A tie counts as horizontal: a move of 10 px across and 10 px down keeps the
                // parent blocked, while 5 across and 12 down hands the gesture back.
                boolean horizontal = Math.abs(event.getX() - startX) >= Math.abs(event.getY() - startY);
                getParent().requestDisallowInterceptTouchEvent(horizontal);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hands interception back to the parent when the gesture finishes or is cancelled.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}

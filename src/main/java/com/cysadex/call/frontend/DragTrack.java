/*
 * A horizontal track whose handle the user drags from whichever half it sits in toward the
 * opposite edge. onFinishInflate finds the handle and installs a touch listener. That listener
 * records the press point in downX, follows the finger by chaining short translate animations
 * while dragX tracks the last offset, and on release or cancel either completes the swipe or
 * bounces the handle back. The Lifecycle listener must be set through setListener before the first
 * touch, because ACTION_DOWN calls reset and cancelDrag calls start on it unconditionally.
 * completeSwipe animates the handle to the far edge and gives the animation's callbacks to
 * DragTrackAnimationListener.
 */
package com.cysadex.call.frontend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;

import com.cysadex.cp.Smartfren_Telecom_PT_Tbk_15241.R;

import max.DragTrackAnimationListener;
import max.DragTrackHolder;
import max.DragTranslateAnimation;
import max.Lifecycle;
import max.TaggedLogger;

/**
 * View class representing view with two phases
 * when user can drag handle to the left or right edge.
 */
public class DragTrack extends RelativeLayout
{
    public static final TaggedLogger logger = new TaggedLogger(DragTrack.class);

    public View acceptProgress;
    public View declineProgress;
    /**
     * The only child the layout must contain; onFinishInflate throws IllegalArgumentException
     * without it.
     */
    public View dragHandle;

    public Lifecycle listener;

    /**
     * X of the press in the handle's coordinates; the handle's current translation is always dragX
     * - downX.
     */
    public float downX;
    public float dragX;
    /**
     * X past which move events stop moving the handle: one full travel (track width minus handle
     * width) beyond downX, in the drag direction.
     */
    public float dragThreshold;

    /**
     * True from ACTION_DOWN until the drag is cancelled; while false, move, up and cancel events
     * are not consumed.
     */
    public boolean tracking;

    public DragTrack(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Check if the drag handle is on the right side of the screen.
     * If so, return false. Else, return true.
     */
    public final boolean isOnLeft()
    {
        // Integer halving of the width, e.g. a 400 px track with the handle's left edge at 0 gives
        // 0 < 200, so the handle is on the left; a left edge at 320 gives false.
        return dragHandle.getLeft() < (getWidth() / 2);
    }

    public final void cancelDrag()
    {
        // This animation translates the drag handle from the x value
        // where it was released to its starting position
        DragTranslateAnimation anim = new DragTranslateAnimation(dragX - downX, 0, 0, 0);
        anim.setFillAfter(true);
        anim.setDuration(500);
        anim.setInterpolator(new BounceInterpolator());
        anim.listener = new DragTrackHolder(this);
        dragHandle.startAnimation(anim);

        listener.start();

        // Zeroing makes the next drag start from an offset of 0.
        dragX = 0;
        dragThreshold = 0;
        downX = 0;
        tracking = false;
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        acceptProgress = this.findViewById(R.id.accept_progress);
        declineProgress = this.findViewById(R.id.decline_progress);

        dragHandle = findViewById(R.id.drag_handle);

        if (dragHandle == null)
            throw new IllegalArgumentException("DragTrack should have view with id drag_handle");

        dragHandle.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The side is worked out again for every event, and it picks the drag direction:
                // rightward from the left half, leftward from the right half.
                boolean onLeft = isOnLeft();

                switch (event.getActionMasked())
                {
                case MotionEvent.ACTION_DOWN:
                {
                    tracking = true;
                    downX = event.getX();
                    dragX = downX;

                    int dir = onLeft ? 1 : -1;
                    // Example: track 400, handle 80, press at x 30. On the left the threshold is
                    // 30 + 320 = 350; on the right it is 30 - 320 = -290.
                    dragThreshold = dragX + (getWidth() - dragHandle.getWidth()) * dir;
                    listener.reset();
                    return true;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    if (!tracking)
                        return false;

                    // If the event is going to start taking place outside
                    // the drag track, stop dragging
                    if ((event.getY() < -100) || (event.getY() > dragHandle.getHeight() + 100))
                    {
                        tracking = false;
                        cancelDrag();
                        return false;
                    }

                    float x = event.getX();

                    // Ignore movement behind the start point or beyond the threshold
                    if (onLeft && x < downX || !onLeft && x > downX)
                        return true;
                    if (onLeft && x > dragThreshold || !onLeft && x < dragThreshold)
                        return true;

                    // Animates from the previous offset to the new one in 10 ms; setFillAfter
                    // keeps the handle at the new offset until the next step.
                    DragTranslateAnimation anim = new DragTranslateAnimation(dragX - downX, x - downX, 0, 0);
                    anim.setFillAfter(true);
                    anim.setDuration(10);
                    anim.listener = new DragTrackHolder(DragTrack.this);
                    v.startAnimation(anim);

                    dragX = x;
                    return true;
                }
                case MotionEvent.ACTION_CANCEL:
                {
                    if (!tracking)
                        return false;

                    float x = event.getX();

                    // A cancelled gesture completes only if the finger is past the full-travel
                    // threshold; otherwise the handle bounces back.
                    if (onLeft && x > dragThreshold || !onLeft && x < dragThreshold)
                    {
                        completeSwipe(DragTrack.this);
                        return true;
                    }

                    cancelDrag();
                    return true;
                }
                case MotionEvent.ACTION_UP:
                {
                    if (!tracking)
                        return false;

                    float x = event.getX();

                    // Release past half the travel completes the swipe. With track 400, handle 80
                    // and downX 30 on the left, half is 160: up at 200 gives 170 and completes,
                    // while up at 180 gives 150 and cancels.
                    if ((onLeft && x - downX > (getWidth() - dragHandle.getWidth()) / 2) || (!onLeft && x - downX < -(getWidth() - dragHandle.getWidth()) / 2))
                    {
                        completeSwipe(DragTrack.this);
                    }
                    else
                    {
                        cancelDrag();
                    }
                    return true;
                }
                }

                // Other actions, such as extra pointers, are not consumed.
                return false;
            }
        });
    }

    public void setListener(Lifecycle listener)
    {
        this.listener = listener;
    }

    /**
     * Creates and sets up an animation to move the drag handle
     * to the right or left side of the screen once the user releases it
     */
    public static void completeSwipe(DragTrack drag)
    {
        // The end offset is a full travel in the drag direction, e.g. +320 or -320 for a 400 px
        // track with an 80 px handle.
        int dir = drag.isOnLeft() ? 1 : -1;

        DragTranslateAnimation anim = new DragTranslateAnimation(
                drag.dragX - drag.downX,
                dir * (drag.getWidth() - drag.dragHandle.getWidth()),
                0,
                0);
        anim.setFillAfter(true);
        anim.setDuration(150);
        anim.listener = new DragTrackHolder(drag);
        anim.setAnimationListener(new DragTrackAnimationListener(drag));
        drag.dragHandle.startAnimation(anim);
    }
}

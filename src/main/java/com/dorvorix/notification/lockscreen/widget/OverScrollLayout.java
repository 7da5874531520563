/*
 * Lets the user drag a frame layout's content past the edge of its child and springs it back on
 * release. onInterceptTouchEvent takes a gesture when two successive events differ by more than 20
 * px and an OverScrollChecker agrees, by default one picked from the first child's type.
 * onTouchEvent then scrolls the layout itself along one allowed direction by each move times
 * dampingFactor and, on up or cancel, scrolls back to 0,0. Both go through one Scroller, which
 * computeScroll steps each frame.
 */
package com.dorvorix.notification.lockscreen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

import app.res.values.attrs.AttrsHolder;

/**
 * A custom scroll layout with a spring
 */
public class OverScrollLayout extends FrameLayout {

    /**
     * Custom damping callback
     */
    public interface OverScrollChecker {
        /**
         * Decides from the current and previous events whether the layout should take the gesture;
         * true lets onInterceptTouchEvent intercept once the slop is passed.
         */
        boolean canOverScroll(MotionEvent currEvent, MotionEvent lastEvent);
    }

    /**
     * Up means the raw y fell and the vertical change exceeds the horizontal one, e.g. dx 3, dy
     * -10. Equal changes on both axes count as none of the four swipes.
     */
    public static boolean isSwipeUp(MotionEvent currEvent, MotionEvent lastEvent) {
        int xOffset = (int) (currEvent.getRawX() - lastEvent.getRawX());
        int yOffset = (int) (currEvent.getRawY() - lastEvent.getRawY());
        return yOffset < 0 && Math.abs(xOffset) < Math.abs(yOffset);
    }

    public static boolean isSwipeDown(MotionEvent currEvent, MotionEvent lastEvent) {
        int xOffset = (int) (currEvent.getRawX() - lastEvent.getRawX());
        int yOffset = (int) (currEvent.getRawY() - lastEvent.getRawY());
        return yOffset > 0 && Math.abs(xOffset) < Math.abs(yOffset);
    }

    public static boolean isSwipeLeft(MotionEvent currEvent, MotionEvent lastEvent) {
        int xOffset = (int) (currEvent.getRawX() - lastEvent.getRawX());
        int yOffset = (int) (currEvent.getRawY() - lastEvent.getRawY());
        return xOffset < 0 && Math.abs(xOffset) > Math.abs(yOffset);
    }

    public static boolean isSwipeRight(MotionEvent currEvent, MotionEvent lastEvent) {
        int xOffset = (int) (currEvent.getRawX() - lastEvent.getRawX());
        int yOffset = (int) (currEvent.getRawY() - lastEvent.getRawY());
        return xOffset > 0 && Math.abs(xOffset) > Math.abs(yOffset);
    }

    /**
     * Takes every move past the slop; used when the first child is neither a HorizontalScrollView
     * nor a RecyclerView.
     */
    public static class AlwaysOverScrollChecker implements OverScrollChecker {

        @Override
        public boolean canOverScroll(MotionEvent currEvent, MotionEvent lastEvent) {
            return true;
        }
    }

    public static class HorizontalEdgeChecker implements OverScrollChecker {

        private HorizontalScrollView horizontalScrollView;

        public HorizontalEdgeChecker(HorizontalScrollView horizontalScrollView) {
            this.horizontalScrollView = horizontalScrollView;
        }

        @Override
        public boolean canOverScroll(MotionEvent currEvent, MotionEvent lastEvent) {
            // Without both events no swipe can be measured, so nothing is taken.
            if (currEvent == null || lastEvent == null) {
                return false;
            }

            // A right swipe counts only at scroll position 0, a left swipe only when the child's
            // right edge is in view: a 1200 px child in a 400 px view at scrollX 800 gives 1200 <=
            // 1200.
            boolean isSwipeRight = isSwipeRight(currEvent, lastEvent)
                    && horizontalScrollView.getScrollX() == 0;

            View child = horizontalScrollView.getChildAt(0);
            boolean isSwipeLeft = isSwipeLeft(currEvent, lastEvent)
                    && child != null
                    && child.getMeasuredWidth() <= horizontalScrollView.getScrollX() + horizontalScrollView.getWidth();

            return isSwipeRight || isSwipeLeft;
        }
    }

    public static class RecyclerEdgeChecker implements OverScrollChecker {

        private RecyclerView recyclerView;

        RecyclerEdgeChecker(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public boolean canOverScroll(MotionEvent currEvent, MotionEvent lastEvent) {
            if (currEvent == null || lastEvent == null) {
                return false;
            }

            // canScrollVertically(-1) false means the list is at its top, so a downward swipe
            // pulls past it; canScrollVertically(1) false means the bottom, for an upward swipe.
            boolean isSwipeDown = isSwipeDown(currEvent, lastEvent)
                    && !recyclerView.canScrollVertically(-1);

            boolean isSwipeUp = isSwipeUp(currEvent, lastEvent)
                    && !recyclerView.canScrollVertically(1);

            return isSwipeDown || isSwipeUp;
        }
    }

    /**
     * 0 when no direction is taken in the current gesture, otherwise the single flag bit chosen by
     * the first move that scrolled.
     */
    private int scrollDirection;

    /**
     * Allowed scrolling directions as bit flags:
     * 0x1 right, 0x10 down, 0x100 left, 0x1000 up
     */
    private int allowedDirections;

    /**
     * Translate rates
     */
    private float dampingFactor = 1.0f;

    /**
     * Scroller
     */
    private Scroller scroller;

    /**
     * Damping callback
     */
    private OverScrollChecker dampingCallback;

    /**
     * Last events seen by onTouchEvent and onInterceptTouchEvent
     */
    private MotionEvent lastTouchEvent;
    /**
     * Copies made with MotionEvent.obtain, since the framework recycles the events it dispatches;
     * the intercept copy also serves as the origin of the first move in onTouchEvent.
     */
    private MotionEvent lastInterceptEvent;

    public OverScrollLayout(Context context) {
        this(context, null);
    }

    public OverScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only attributes present in the layout are visited: index 1 sets dampingFactor and index
        // 0 is ORed into allowedDirections. Without the direction attribute allowedDirections
        // stays 0 and no move scrolls.
        TypedArray array = context.obtainStyledAttributes(attrs, AttrsHolder.OverScrollLayout, defStyleAttr, 0);
        int cnt = array.getIndexCount();
        for (int i = 0; i < cnt; i++) {
            int attr = array.getIndex(i);
            switch (attr) {
                case 1:
                    dampingFactor = array.getFloat(attr, 1f);
                    break;
                case 0:
                    allowedDirections |= array.getInt(attr, 0x10);
                    break;
            }
        }
        array.recycle();

        // One Scroller holds every pending scroll; its final position, not the current scroll, is
        // the base for each new step.
        scroller = new Scroller(context);
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, scrolls to its current point and requests another frame, so
        // computeScroll repeats until the run ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean isIntercept = false;
        switch (event.getAction()) {
            // Touch-down is never taken, so children always receive the start of a gesture.
            case MotionEvent.ACTION_DOWN:
                break;
            default:
                // Built on first need, so it matches the child present at the first non-down
                // event.
                if (dampingCallback == null) {
                    dampingCallback = createEdgeChecker();
                }
                // Slop is measured against the previous intercept event, not the touch-down point:
                // one 25 px step triggers, while a slow drag in 5 px steps does not.
                boolean isBeyondSlop = isBeyondSlop(event, lastInterceptEvent);
                isIntercept = isBeyondSlop
                        && dampingCallback.canOverScroll(event, lastInterceptEvent);
                break;
        }

        // Saved for every action, including down, giving the next call a starting point.
        lastInterceptEvent = MotionEvent.obtain(event);

        return isIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handling runs first, but this method returns true for every action so it keeps
        // receiving the gesture.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Clearing the direction and last event lets the next gesture choose afresh;
                // returning here skips saving this event.
                scrollDirection = 0;
                lastTouchEvent = null;
                // reset
                smoothScrollTo(0, 0);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (lastTouchEvent == null) {
                    // The first move after interception has no saved touch event, so the last
                    // intercepted event is the origin.
                    lastTouchEvent = lastInterceptEvent;
                }

                int x = (int) (event.getRawX() - lastTouchEvent.getRawX());
                int y = (int) (event.getRawY() - lastTouchEvent.getRawY());

                // The larger offset picks the axis; a tie goes to the vertical branch.
                if (Math.abs(x) > Math.abs(y)) {
                    int mode = -1;
                    // mode is the flag for the finger's direction when allowedDirections has it,
                    // otherwise -1.
                    if (x > 0 && (allowedDirections & 0x1) == 0x1) {
                        mode = 0x1;
                    } else if (x < 0 && (allowedDirections & 0x100) == 0x100) {
                        mode = 0x100;
                    }

                    boolean directionExistsBefore = scrollDirection == 0x1
                            || scrollDirection == 0x100;

                    boolean isSameDirection = mode != -1 && (allowedDirections & mode) == mode;

                    // Direction may change only within the axis already taken. A horizontal drag
                    // ignores vertical moves until release, and vice versa. A move in a direction
                    // that is not allowed takes none and scrolls nothing.
                    if ((scrollDirection == 0 && mode != -1) || (directionExistsBefore && isSameDirection)) {
                        scrollDirection = mode;
                        // Negated so the content follows the finger: a 30 px drag right with
                        // dampingFactor 0.5 scrolls by -15, shifting the content 15 px right.
                        startScrollBy(-(int) (x * dampingFactor), 0);
                    }
                } else {
                    int mode = -1;
                    if (y > 0 && (allowedDirections & 0x10) == 0x10) {
                        mode = 0x10;
                    } else if (y < 0 && (allowedDirections & 0x1000) == 0x1000) {
                        mode = 0x1000;
                    }

                    boolean directionExistsBefore = scrollDirection == 0x10
                            || scrollDirection == 0x1000;

                    boolean isSameDirection = mode != -1 && (allowedDirections & mode) == mode;

                    // Same rule as the horizontal branch, with 0x10 for down and 0x1000 for up.
                    if ((scrollDirection == 0 && mode != -1) || (directionExistsBefore && isSameDirection)) {
                        scrollDirection = mode;
                        startScrollBy(0, -(int) (y * dampingFactor));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                scrollDirection = 0;
                lastTouchEvent = null;
                // reset
                smoothScrollTo(0, 0);
                return true;
            default:
                // Other actions, such as extra fingers, are consumed without updating the saved
                // event.
                return true;
        }

        // save the event
        lastTouchEvent = MotionEvent.obtain(event);
        return true;
    }

    /**
     * Replaces the current checker; if none is set by the first non-down intercepted event, one is
     * built from the first child.
     */
    public void setOnDampingCallback(OverScrollChecker overScrollChecker) {
        this.dampingCallback = overScrollChecker;
    }

    private boolean isBeyondSlop(MotionEvent currEvent, MotionEvent lastEvent) {
        int offsetX = (int) (currEvent.getRawX() - lastEvent.getRawX());
        int offsetY = (int) (currEvent.getRawY() - lastEvent.getRawY());
        // More than 20 px on either axis counts; exactly 20 does not.
        return Math.abs(offsetX) > 20
                || Math.abs(offsetY) > 20;
    }

    /**
     * Horizontal scroll views and recycler views get edge-aware checkers; any other child, or
     * none, gets one that always allows.
     */
    private OverScrollChecker createEdgeChecker() {
        View child = getChildAt(0);
        if (child instanceof HorizontalScrollView) {
            return new HorizontalEdgeChecker((HorizontalScrollView) child);
        } else if (child instanceof RecyclerView) {
            return new RecyclerEdgeChecker((RecyclerView) child);
        } else {
            return new AlwaysOverScrollChecker();
        }
    }

    private void smoothScrollTo(int desX, int desY) {
        // Measured from where pending scrolls will end: a final y of -120 gives dy 120, bringing
        // the layout back to 0.
        int dx = desX - scroller.getFinalX();
        int dy = desY - scroller.getFinalY();
        startScrollBy(dx, dy);
    }

    private void startScrollBy(int dx, int dy) {
        // Each step starts at the previous final position, so quick moves add up before earlier
        // runs finish; invalidate leads to computeScroll stepping the Scroller.
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy);
        invalidate();
    }
}

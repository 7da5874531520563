/*
 * Adds a rubber-band pull to NestedScrollView along one chosen axis. onInterceptTouchEvent takes
 * the gesture once the finger passes a threshold. onTouchEvent then divides each move by the
 * factor from computeDamping and, when isAtEdge reports the scroll position is at the start or
 * end, shifts the first child's layout by that amount and reports the running total to an
 * OnOverScrollListener. On release or cancel, resetPosition puts the child back at the bounds
 * saved when the pull began and plays a TranslateAnimation from the pulled spot. contentView,
 * originalBounds, lastTouchPosition, lastDelta and totalOverScroll carry state between these
 * calls.
 */
package com.dorvorix.notification.lockscreen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import app.res.values.attrs.AttrsHolder;

/**
 * A custom scroll view with a spring
 * Usage like NestedScrollView
 */
public class CustomizeScrollView extends NestedScrollView {

    /**
     * Default return-animation length in milliseconds when the layout gives no value;
     * resetPosition uses bounceDelay as the animation duration.
     */
    private static final long DEFAULT_BOUNCE_DELAY = 400;
    /**
     * Default distance in pixels a move must cover from the touch-down point before
     * onInterceptTouchEvent takes the gesture.
     */
    private static final int DEFAULT_TRIGGER_THRESHOLD = 20;

    /**
     * Bounce Interpolator
     */
    private static class BounceInterpolator implements Interpolator {

        /**
         * Eases out, fast at first and slow near the end: for t = 0.5 it returns 1 - 0.5^4 =
         * 0.9375, so most of the return happens in the first half of the animation.
         */
        @Override
        public float getInterpolation(final float t) {
            return (float) (1 - Math.pow(1 - t, 4));
        }
    }

    /**
     * On over scroll listener
     */
    public interface OnOverScrollListener {

        /**
         * Called while the content is pulled past an edge
         *
         * @param start             top or left
         * @param currOverScroll    accumulated over scroll distance
         */
        void onOverScroll(boolean start, int currOverScroll);

        /**
         * Rollback
         */
        void onOverScrollRelease();
    }

    /**
     * On scroll listener
     */
    public interface OnScrollListener {

        /**
         * Called when the scroll position changes
         *
         * @param dx current horizontal scroll position
         * @param dy current vertical scroll position
         */
        void onScrolled(int dx, int dy);
    }

    /**
     * Divisor applied to each finger move before it shifts the content; setDamping keeps it above
     * zero.
     */
    private float damping;

    private long bounceDelay;

    /**
     * Chooses the single axis the view works on; the canScroll overrides and every edge and delta
     * calculation switch on it.
     */
    private boolean scrollHorizontally;

    /**
     * When true, computeDamping raises the divisor as the child moves further from its laid-out
     * position.
     */
    private boolean incrementalDamping;

    /**
     * First child captured in onFinishInflate; while null, onTouchEvent passes every event
     * straight to the base class.
     */
    private View contentView;

    /**
     * Finger coordinate on the active axis, set on touch-down in onInterceptTouchEvent and moved
     * forward on each move in onTouchEvent, so each delta covers one move only.
     */
    private float lastTouchPosition;

    /**
     * Delta of the previous move, used to spot a direction flip; set back to 0 on release or
     * cancel.
     */
    private int lastDelta;

    /**
     * Sum of the deltas applied at an edge during the current gesture; negative means pulled at
     * the start edge. It only changes while an over-scroll listener is set.
     */
    private int totalOverScroll;

    private int triggerOverScrollThreshold;

    /**
     * Child bounds saved when a pull begins; empty means no pull is in progress, and resetPosition
     * empties it again.
     */
    private Rect originalBounds = new Rect();

    /**
     * Only created in the constructor when incremental damping is on; setIncrementalDamping
     * neither creates nor removes it.
     */
    private Interpolator bounceInterpolator;

    private OnScrollListener scrollListener;

    private OnOverScrollListener overScrollListener;

    public CustomizeScrollView(Context context) {
        this(context, null);
    }

    public CustomizeScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomizeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The platform glow and scroll bars are turned off; fillViewport stretches a child shorter
        // than the viewport, which onMeasure then trims by its margins.
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);

        // Styleable values are read by position: 0 bounce delay, 1 damping (default 4), 2
        // incremental damping (default true), 3 axis where 1 means horizontal, 4 trigger
        // threshold.
        TypedArray array = context.obtainStyledAttributes(attrs, AttrsHolder.CustomizeScrollView, 0, 0);
        damping = array.getFloat(1, 4f);
        scrollHorizontally = array.getInt(3, 0) == 1;
        incrementalDamping = array.getBoolean(2, true);
        bounceDelay = array.getInt(0, (int) DEFAULT_BOUNCE_DELAY);
        triggerOverScrollThreshold = array.getInt(4, DEFAULT_TRIGGER_THRESHOLD);
        array.recycle();

        if (incrementalDamping) {
            this.bounceInterpolator = new BounceInterpolator();
        }
    }

    /**
     * Ignores the direction argument: reports horizontal scrollability whenever the horizontal
     * axis is set, even at an edge, and never otherwise; canScrollVertically mirrors it.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return scrollHorizontally;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return !scrollHorizontally;
    }

    public long getBounceDelay() {
        return bounceDelay;
    }

    public float getDamping() {
        return damping;
    }

    public int getTriggerOverScrollThreshold() {
        return triggerOverScrollThreshold;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs only when the view is inflated; a view built in code keeps contentView null and the
        // pull effect stays off.
        if (getChildCount() > 0) this.contentView = getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Uses the unmasked action, so events of extra fingers match neither case and go to the
        // base class.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchPosition = scrollHorizontally ? event.getX() : event.getY();
                break;
            // A move returns directly without consulting the base class: with touch-down at y 100
            // and threshold 20, a move to 115 is not taken and one to 121 is.
            case MotionEvent.ACTION_MOVE:
                if (scrollHorizontally) {
                    return Math.abs(event.getX() - lastTouchPosition) >= triggerOverScrollThreshold;
                } else {
                    return Math.abs(event.getY() - lastTouchPosition) >= triggerOverScrollThreshold;
                }
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the base measure, a child with any margin is measured again at an exact size. If
        // it fits, margins come off width and height, e.g. a viewport and child both 1000 high
        // with 16 px top and bottom margins gives a child 968 high; if it is taller, the vertical
        // margins are added to its height and its width is kept.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            int childHeight = child.getMeasuredHeight();
            // A child with no measured height is left as the base class measured it.
            if (childHeight <= 0) return;
            int childWidth = child.getMeasuredWidth();
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof MarginLayoutParams) {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) params;

                int marginStart = MarginLayoutParamsCompat.getMarginStart(marginLayoutParams);
                int marginTop = marginLayoutParams.topMargin;
                int marginEnd = MarginLayoutParamsCompat.getMarginEnd(marginLayoutParams);
                int marginBottom = marginLayoutParams.bottomMargin;

                // Without any margin the base measure stands.
                if (marginStart == 0 && marginTop == 0 && marginEnd == 0 && marginBottom == 0)
                    return;

                if (childHeight <= getMeasuredHeight()) {
                    childWidth -= (marginStart + marginEnd);
                    childHeight -= (marginTop + marginBottom);
                } else {
                    childHeight += (marginTop + marginBottom);
                }

                child.measure(
                        MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new horizontal and vertical positions are passed; the old ones are dropped.
        if (scrollListener != null) scrollListener.onScrolled(l, t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (contentView == null) return super.onTouchEvent(event);

        // Uses the masked action, so extra-finger down and up events reach the default branch.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float currentPosition = 0;
                if (scrollHorizontally) {
                    currentPosition = event.getX();
                } else {
                    currentPosition = event.getY();
                }
                // A positive delta means the finger moved up or left, toward the end edge. With
                // damping 4, a 40 px move gives 10 px, and less with incremental damping.
                // The base class scrolls only vertically, so sideways content follows the finger
                // here; NestedScrollView.scrollTo keeps it within the child's width.
                if (scrollHorizontally) scrollBy((int) (lastTouchPosition - currentPosition), 0);
                // The int cast drops fractions, so small moves give 0: a 3 px move divided by
                // about 4.17 yields 0 and shifts nothing.
                int delta = (int) ((lastTouchPosition - currentPosition) / computeDamping());
                lastTouchPosition = currentPosition;
                // skip the move in which the drag direction flips
                boolean directionKept = !((lastDelta <= 0 && delta > 0) || (lastDelta >= 0 && delta < 0));
                // lastDelta is 0 at the start of every gesture, so its first nonzero move counts
                // as a flip and is skipped; deltas 3 then 4 shift only 4. A delta of 0 never
                // counts as a flip.
                lastDelta = delta;
                if (directionKept && isAtEdge(delta)) {
                    // Saved only once per pull, so later moves shift from the current layout while
                    // the reset target stays where the child was laid out.
                    if (originalBounds.isEmpty()) {
                        originalBounds.set(contentView.getLeft(), contentView.getTop(),
                                contentView.getRight(), contentView.getBottom());
                    }
                    // The child moves against the delta: a delta of 10 at the end edge lifts it 10
                    // px, and -10 at the start edge pushes it down 10 px.
                    if (scrollHorizontally) {
                        contentView.layout(contentView.getLeft() - delta,
                                contentView.getTop(),
                                contentView.getRight() - delta,
                                contentView.getBottom());
                    } else {
                        contentView.layout(contentView.getLeft(),
                                contentView.getTop() - delta,
                                contentView.getRight(),
                                contentView.getBottom() - delta);
                    }

                    if (this.overScrollListener != null) {
                        // Example: at the top, deltas -5 then -3 give a total of -8, reported as
                        // onOverScroll(true, 8).
                        totalOverScroll += delta;
                        this.overScrollListener.onOverScroll(totalOverScroll <= 0, Math.abs(totalOverScroll));
                    }
                }
                // The base class still gets the move, so normal vertical scrolling runs alongside
                // the shift.
                return super.onTouchEvent(event);

            case MotionEvent.ACTION_UP:
                // No break: ACTION_UP falls into the ACTION_CANCEL branch, so both end the gesture
                // with the same reset.
                performClick();
            case MotionEvent.ACTION_CANCEL:
                // Skipped when the finger never pulled at an edge, since no bounds were saved.
                if (!originalBounds.isEmpty()) {
                    resetPosition();
                }
                lastDelta = 0;
                totalOverScroll = 0;

                // The release callback fires at the end of every gesture, whether or not a pull
                // happened.
                if (this.overScrollListener != null) {
                    this.overScrollListener.onOverScrollRelease();
                }
                return super.onTouchEvent(event);

            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setBounceDelay(long bounceDelay) {
        // Negative values are ignored and the current delay is kept.
        if (bounceDelay >= 0) this.bounceDelay = bounceDelay;
    }

    public void setBounceInterpolator(Interpolator interpolator) {
        // Passing null leaves the return animation with TranslateAnimation's own interpolator.
        this.bounceInterpolator = interpolator;
    }

    public void setDamping(float damping) {
        // Zero and negative values are ignored, keeping the divisor used by computeDamping
        // positive.
        if (damping > 0)
            this.damping = damping;
    }

    public void setIncrementalDamping(boolean incrementalDamping) {
        // Changes only the divisor calculation; the interpolator chosen at construction stays as
        // it was.
        this.incrementalDamping = incrementalDamping;
    }

    public void setOnOverScrollListener(OnOverScrollListener onOverScrollListener) {
        this.overScrollListener = onOverScrollListener;
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setScrollHorizontally(boolean scrollHorizontally) {
        // Switches the axis for later gestures; lastTouchPosition keeps its old coordinate until
        // the next touch-down.
        this.scrollHorizontally = scrollHorizontally;
    }

    public void setTriggerOverScrollThreshold(int threshold) {
        // Negative values are ignored; 0 makes any move intercept.
        if (threshold >= 0)
            this.triggerOverScrollThreshold = threshold;
    }

    /**
     * Turns the child's offset into a fraction of its size plus 0.2 and, with incremental damping,
     * divides damping by 1 minus that value squared. With damping 4 and the child at 0 this gives
     * 4 / 0.96 ≈ 4.17; with the top at -300 of a 1000 px child the value is 0.5 and 4 / 0.75 ≈
     * 5.33, so the pull stiffens as it goes further.
     */
    private float computeDamping() {
        float distance;
        if (scrollHorizontally) {
            distance = Math.abs(contentView.getLeft()) * 1f;
            distance = (float) ((distance / contentView.getMeasuredWidth()) + 0.2);
        } else {
            distance = Math.abs(contentView.getTop()) * 1f;
            distance = (float) ((distance / contentView.getMeasuredHeight()) + 0.2);
        }
        if (incrementalDamping) {
            return damping / (1f - (float) Math.pow(distance, 2));
        }
        return damping;
    }

    /**
     * The furthest position is the child's measured size minus this view's size, never below 0: a
     * 1500 px child in a 1000 px view is at the end at scroll 500, and a shorter child is at both
     * edges at once.
     */
    private boolean isAtEnd() {
        if (scrollHorizontally) {
            int maxScrolledDist = contentView.getMeasuredWidth() - getWidth();
            if (maxScrolledDist < 0) maxScrolledDist = 0;
            return getScrollX() == maxScrolledDist;
        } else {
            int maxScrolledDist = contentView.getMeasuredHeight() - getHeight();
            if (maxScrolledDist < 0) maxScrolledDist = 0;
            return getScrollY() == maxScrolledDist;
        }
    }

    /**
     * A delta of 0 is checked against the end edge.
     */
    private boolean isAtEdge(int delta) {
        if (delta < 0) {
            return isAtStart();
        } else {
            return isAtEnd();
        }
    }

    private boolean isAtStart() {
        if (scrollHorizontally) {
            return getScrollX() == 0;
        } else {
            return getScrollY() == 0;
        }
    }

    /**
     * Animates away the gap between the child and its saved bounds. TranslateAnimation offsets are
     * relative to the child's layout, which is snapped to the saved bounds below, and padding plus
     * margin are subtracted from both ends, so a child laid out at padding + margin runs from its
     * pulled distance to 0; a top of 40 with no padding or margin runs from 40 to 0.
     */
    private void resetPosition() {
        TranslateAnimation anim;
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        if (scrollHorizontally) {
            int paddingLeft, marginLeft = 0;
            // In right-to-left layouts the end padding and end margin stand in for the left ones.
            if (ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL) {
                paddingLeft = ViewCompat.getPaddingEnd(this); // Right
                if (params instanceof MarginLayoutParams) {
                    marginLeft = MarginLayoutParamsCompat.getMarginEnd(((MarginLayoutParams) params));
                }
            } else {
                paddingLeft = ViewCompat.getPaddingStart(this);
                if (params instanceof MarginLayoutParams) {
                    marginLeft = MarginLayoutParamsCompat.getMarginStart(((MarginLayoutParams) params));
                }
            }
            anim = new TranslateAnimation(
                    contentView.getLeft() - paddingLeft - marginLeft,
                    originalBounds.left - paddingLeft - marginLeft,
                    0, 0);
        } else {
            int paddingTop = getPaddingTop();
            int marginTop = 0;
            if (params instanceof MarginLayoutParams) {
                marginTop = ((MarginLayoutParams) params).topMargin;
            }
            anim = new TranslateAnimation(
                    0, 0,
                    contentView.getTop() - paddingTop - marginTop,
                    originalBounds.top - paddingTop - marginTop);
        }
        // Without incremental damping there is no bounce interpolator: the animation keeps its own.
        if (bounceInterpolator != null) anim.setInterpolator(bounceInterpolator);
        anim.setDuration(bounceDelay);
        // The animation starts first and the layout snaps back right after, so the child already
        // sits at its saved bounds while the animation draws it sliding in from the pulled spot.
        contentView.startAnimation(anim);
        contentView.layout(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);
        // Emptied so the next pull saves fresh bounds.
        originalBounds.setEmpty();
    }
}

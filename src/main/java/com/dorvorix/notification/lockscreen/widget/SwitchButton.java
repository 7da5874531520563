/*
 * Draws a rounded track, a short marker line and a white knob from viewState, and animates from
 * beforeState to afterState with a single 300 ms animator whose update and end listeners are
 * separate classes reading these package-private fields. A tap goes through performClick and
 * toggles with a broadcast. A press that is still held when the 100 ms delayed task runs can start
 * a drag: ACTION_MOVE then moves the knob directly, and ACTION_UP or ACTION_CANCEL calls settle.
 * The listener hears about a change either at once, when no animation can run, or through
 * broadcastEvent, which notifies only while broadcastPending is set.
 */
package com.dorvorix.notification.lockscreen.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * iOS-style toggle. A tap flips it with an animation; pressing and dragging the knob moves it,
 * and letting go settles on the nearer side. Animation states: 0 none, 1 pending drag, 2
 * dragging, 3 back to the current state, 4 settling after a drag that changed the state, 5
 * switching; SwitchAnimationUpdater draws them and SwitchAnimationListener ends them.
 */
public class SwitchButton extends View {
    static final int ANIMATE_STATE_NONE = 0;
    static final int ANIMATE_STATE_PENDING_DRAG = 1;
    static final int ANIMATE_STATE_DRAGING = 2;
    static final int ANIMATE_STATE_PENDING_RESET = 3;
    static final int ANIMATE_STATE_PENDING_SETTLE = 4;
    static final int ANIMATE_STATE_SWITCH = 5;

    /**
     * viewState is what onDraw paints; beforeState and afterState are the two ends of the running
     * animation.
     */
    final ViewState viewState = new ViewState();
    final ViewState beforeState = new ViewState();
    final ViewState afterState = new ViewState();
    final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    int animateState = ANIMATE_STATE_NONE;
    /**
     * Only settle and the non-animated branch of toggle change this field. The animated toggle
     * leaves it unchanged and puts the opposite side into afterState.
     */
    boolean checked;
    /**
     * Set in onSizeChanged. For a 153 × 93 px view, viewRadius is 46.5 and the knob center ranges
     * from 46.5 to 106.5.
     */
    float viewRadius;
    float buttonMinX;
    float buttonMaxX;
    int uncheckColor = 0xFFE5E5EA;
    int checkedColor = 0xFF4CD964;
    int checkLineColor = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    /**
     * Posted 100 ms after ACTION_DOWN, and removed on up, on cancel, and before any repost.
     */
    private final Runnable pendingDragTask = new DelayedToggleTask(this);
    /**
     * startPendingDrag checks this flag, so a task that runs after the finger is lifted does
     * nothing.
     */
    private boolean touchingDown;
    /**
     * Lets ACTION_UP treat a press held longer than 300 ms without dragging as something other
     * than a tap.
     */
    private long touchDownTime;
    private boolean broadcastPending;
    private OnCheckedChangeListener onCheckedChangeListener;

    public interface OnCheckedChangeListener {
        void onSwitchChanged(SwitchButton button, boolean isChecked);
    }

    /**
     * A snapshot of everything onDraw reads; copy transfers all four fields.
     */
    static class ViewState {
        float buttonX;
        int checkStateColor;
        int checkedLineColor;
        /**
         * Sets the marker line's length, which is two thirds of this value. An unchecked state
         * uses 0, giving a zero-length line.
         */
        float radius;

        void copy(ViewState source) {
            buttonX = source.buttonX;
            checkStateColor = source.checkStateColor;
            checkedLineColor = source.checkedLineColor;
            radius = source.radius;
        }
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.setDuration(300);
        animator.addUpdateListener(new SwitchAnimationUpdater(this));
        animator.addListener(new SwitchAnimationListener(this));
        setClickable(true);
        // The size is still zero here, so buttonX starts at 0 until onSizeChanged recomputes it.
        setState(viewState, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 51 × 31 dp, which is 153 × 93 px at density 3. resolveSize gives way
        // to an exact or smaller at-most size in the measure spec.
        setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec), resolveSize((int) (31 * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewRadius = h / 2f;
        buttonMinX = viewRadius;
        buttonMaxX = w - viewRadius;
        // Recomputes the drawn state for the new size, so the knob snaps to its side and any drag
        // position in progress is lost.
        setState(viewState, checked);
    }

    private void setState(ViewState state, boolean isChecked) {
        state.radius = isChecked ? viewRadius : 0;
        state.checkStateColor = isChecked ? checkedColor : uncheckColor;
        // An unchecked state uses color 0, which is fully transparent, so the marker is invisible
        // even before its length reaches zero.
        state.checkedLineColor = isChecked ? checkLineColor : 0;
        state.buttonX = isChecked ? buttonMaxX : buttonMinX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(viewState.checkStateColor);
        // A corner radius of half the height gives the track fully round ends.
        canvas.drawRoundRect(rect, viewRadius, viewRadius, paint);
        // a short line on the left side marks the "on" state
        paint.setColor(viewState.checkedLineColor);
        paint.setStrokeWidth(viewRadius / 8);
        canvas.drawLine(viewRadius, viewRadius - viewState.radius / 3, viewRadius, viewRadius + viewState.radius / 3, paint);
        paint.setColor(Color.WHITE);
        // The knob's radius is 90% of half the height, which leaves a thin rim of track around it.
        canvas.drawCircle(viewState.buttonX, viewRadius, viewRadius * 0.9f, paint);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Sets the state without telling the listener.
     */
    public void setChecked(boolean isChecked) {
        // Does nothing when the state already matches. toggle(false) clears broadcastPending, so
        // the listener is not told.
        if (isChecked != checked) {
            toggle(false);
        }
    }

    private void toggle(boolean broadcast) {
        // Android's Animator calls onAnimationEnd on its listeners when cancelled, so the end
        // listener runs before the new animation state is set below.
        if (animator.isRunning()) {
            animator.cancel();
        }
        animateState = ANIMATE_STATE_NONE;
        // Before layout (width 0) or while off-window, an animation could not be seen, so the
        // state flips at once and the listener is called synchronously when broadcast is true.
        if (getWidth() == 0 || !isAttachedToWindow()) {
            checked = !checked;
            setState(viewState, checked);
            invalidate();
            if (broadcast) {
                notifyListener();
            }
            return;
        }
        broadcastPending = broadcast;
        animateState = ANIMATE_STATE_SWITCH;
        // Starts from whatever is currently drawn, possibly mid-animation, and heads for the
        // opposite side.
        beforeState.copy(viewState);
        setState(afterState, !checked);
        animator.start();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    private void notifyListener() {
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onSwitchChanged(this, checked);
        }
    }

    /**
     * Clears the flag before notifying, so a second call does not notify twice.
     */
    void broadcastEvent() {
        if (broadcastPending) {
            broadcastPending = false;
            notifyListener();
        }
    }

    boolean isAnimating() {
        return animateState != ANIMATE_STATE_NONE;
    }

    /**
     * Runs a moment after a press that is still held: the knob is taken up for dragging.
     */
    void startPendingDrag() {
        // Returns early when the press was released before the delay ran out.
        if (!touchingDown) {
            return;
        }
        animateState = ANIMATE_STATE_PENDING_DRAG;
        beforeState.copy(viewState);
        afterState.copy(viewState);
        // The knob keeps its position while the track takes the current side's color and the
        // marker grows to full length.
        afterState.checkStateColor = checked ? checkedColor : uncheckColor;
        afterState.radius = viewRadius;
        animator.start();
    }

    /**
     * Animates from the drawn state to the chosen side. Landing on the current side is a reset
     * with no broadcast; landing on the other side changes checked at once and leaves the
     * broadcast for the end of the animation.
     */
    private void settle(boolean isChecked) {
        if (animator.isRunning()) {
            animator.cancel();
        }
        beforeState.copy(viewState);
        setState(afterState, isChecked);
        if (isChecked == checked) {
            animateState = ANIMATE_STATE_PENDING_RESET;
        } else {
            // checked is updated before the animation, so isChecked already reports the new side
            // while the knob is still moving.
            checked = isChecked;
            broadcastPending = true;
            animateState = ANIMATE_STATE_PENDING_SETTLE;
        }
        animator.start();
    }

    @Override
    public boolean performClick() {
        // The toggle runs first. The result returned is super's, which is true when an
        // OnClickListener was called.
        toggle(true);
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false and so handles none of the gesture.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchingDown = true;
                touchDownTime = SystemClock.uptimeMillis();
                // Removing the task before reposting keeps at most one pending task.
                removeCallbacks(pendingDragTask);
                postDelayed(pendingDragTask, 100);
                break;
            case MotionEvent.ACTION_MOVE:
                if (animateState == ANIMATE_STATE_DRAGING) {
                    // Clamps the finger to the knob range, then maps it to a fraction from 0 to 1.
                    // With min 46.5, max 106.5 and x 76.5, the fraction is 0.5 and the track color
                    // is halfway from grey to green.
                    viewState.buttonX = Math.max(buttonMinX, Math.min(buttonMaxX, event.getX()));
                    float fraction = (viewState.buttonX - buttonMinX) / (buttonMaxX - buttonMinX);
                    // ArgbEvaluator returns Object, which is an Integer when given int colors.
                    viewState.checkStateColor = (Integer) argbEvaluator.evaluate(fraction, uncheckColor, checkedColor);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                touchingDown = false;
                removeCallbacks(pendingDragTask);
                if (animateState == ANIMATE_STATE_DRAGING) {
                    // The knob settles on the checked side when its center is past half the width.
                    // For a width of 153, buttonX 80 is past 76.5, so the switch ends up checked.
                    settle(viewState.buttonX > getWidth() / 2f);
                } else if (animateState == ANIMATE_STATE_PENDING_DRAG || SystemClock.uptimeMillis() - touchDownTime > 300) {
                    settle(checked);
                } else {
                    performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchingDown = false;
                removeCallbacks(pendingDragTask);
                // A cancel only settles when a drag was pending or under way; otherwise it has
                // nothing to undo.
                if (animateState == ANIMATE_STATE_PENDING_DRAG || animateState == ANIMATE_STATE_DRAGING) {
                    settle(checked);
                }
                break;
        }
        // Every event is consumed while the view is enabled, so the view receives the whole
        // gesture.
        return true;
    }
}

package com.dorvorix.notification.lockscreen.widget;

import android.animation.Animator;

class SwitchAnimationListener implements Animator.AnimatorListener {
	final SwitchButton button;
	
	SwitchAnimationListener(SwitchButton button) {
		this.button = button;
	}
	public void onAnimationCancel(Animator animator) {}
	/**
	 * A pending drag ends dragging, with no event. A pending reset returns to none with no event.
	 * A pending settle and a switch return to none and broadcast, and only a switch flips checked.
	 */
	public void onAnimationEnd(Animator animator) {
		if(button.animateState == SwitchButton.ANIMATE_STATE_PENDING_DRAG)
		{
			// After this change, the checks below reach no other branch, so the method returns
			// without broadcasting.
			button.animateState = SwitchButton.ANIMATE_STATE_DRAGING;
			button.viewState.checkedLineColor = 0;
			button.viewState.radius = button.viewRadius;
			button.postInvalidate();
		} else
		if(button.animateState == SwitchButton.ANIMATE_STATE_DRAGING)
			return;
		if(button.animateState == SwitchButton.ANIMATE_STATE_PENDING_RESET)
		{
			button.animateState = SwitchButton.ANIMATE_STATE_NONE;
			button.postInvalidate();
			return;
		}
		if(button.animateState == SwitchButton.ANIMATE_STATE_SWITCH)
			button.checked = !button.checked;
		else
		if(button.animateState != SwitchButton.ANIMATE_STATE_PENDING_SETTLE)
			return;
		button.animateState = SwitchButton.ANIMATE_STATE_NONE;
		button.postInvalidate();
		button.broadcastEvent();
	}

	public void onAnimationRepeat(Animator animator) {}
	public void onAnimationStart(Animator animator) {}
}

package com.dorvorix.notification.lockscreen.widget;

import android.animation.Animator;

class SwitchAnimationListener implements Animator.AnimatorListener {
	final SwitchButton button;
	
	SwitchAnimationListener(SwitchButton switchbutton) {
		this.button = switchbutton;
	}
	public void onAnimationCancel(Animator animator) {}
	/**
	 * State 1 ends in state 2 with no event. State 3 returns to 0 with no event. States 4 and 5
	 * return to 0 and broadcast, and only state 5 flips checked.
	 */
	public void onAnimationEnd(Animator animator) {
		if(button.animateState == 1)
		{
			// After this change, the checks below reach no other branch, so the method returns
			// without broadcasting.
			button.animateState = 2;
			button.viewState.checkedLineColor = 0;
			button.viewState.radius = button.viewRadius;
			button.postInvalidate();
		} else
		if(button.animateState == 2)
			return;
		if(button.animateState == 3)
		{
			button.animateState = 0;
			button.postInvalidate();
			return;
		}
		if(button.animateState == 5)
			button.checked = !button.checked;
		else
		if(button.animateState != 4)
			return;
		button.animateState = 0;
		button.postInvalidate();
		button.broadcastEvent();
	}

	public void onAnimationRepeat(Animator animator) {}
	public void onAnimationStart(Animator animator) {}
}

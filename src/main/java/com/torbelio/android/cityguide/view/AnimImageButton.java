/*
 * An ImageButton that removes its running view animation once its window becomes GONE, so a
 * started animation does not stay on the hidden button; every visibility value still reaches the
 * superclass afterwards.
 */
package com.torbelio.android.cityguide.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;

/**
 * 可以检测visibility状态来决定是否清除动画状态
 */
public class AnimImageButton extends ImageButton {

	public AnimImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		
		switch (visibility) {
		case View.VISIBLE:
			
			break;

		case View.GONE:
			System.out.println("iamgebutton gone............");
			Animation anim = getAnimation();
			// Only an animation that has already started is cleared; one that is set but not yet
			// started stays on the view.
			if(anim!=null&&anim.hasStarted()){
				clearAnimation();
			}
			break;
		
		}
		super.onWindowVisibilityChanged(visibility);
	}

}

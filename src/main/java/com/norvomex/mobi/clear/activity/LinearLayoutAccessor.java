/*
 * Gives the Tween Engine access to a LinearLayout's x, y, scale and alpha for tween type 1.
 * getValues fills the engine's array and returns a count of four, while setValues applies the
 * tweened numbers to the layout.
 */
package com.norvomex.mobi.clear.activity;

import android.widget.LinearLayout;

import aurelienribon.tweenengine.TweenAccessor;

public class LinearLayoutAccessor implements TweenAccessor<LinearLayout> {

	@Override
	public int getValues(LinearLayout target, int tweenType, float[] returnValues) {
		switch(tweenType){
		case 1:
				returnValues[0] = target.getX();
				returnValues[1] = target.getY();
				returnValues[2] = target.getScaleX();
				returnValues[2] = target.getScaleY();
				returnValues[3] = target.getAlpha();
				return 4;
		}
		assert false;
		return -1;
	}


	@Override
	public void setValues(LinearLayout target, int tweenType, float[] newValues) {
		switch(tweenType){
		case 1:
				target.setX(newValues[0]);
				target.setY(newValues[1]);
				target.setScaleX(newValues[2]);
				// Slot 2 sets both scale axes, so the layout scales evenly.
				target.setScaleY(newValues[2]);
				target.setAlpha(newValues[3]);
				return;
		}
		assert false;		
	}
	
	
}

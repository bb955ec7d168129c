package com.norvomex.mobi.clear.activity;

import android.widget.LinearLayout;

import com.norvomex.module.tweenengine.TweenAccessor;

/**
 * Tween accessor for LinearLayout; type 1 animates x, y, scale and alpha together.
 */
public class LinearLayoutAccessor implements TweenAccessor {


	@Override
	public void setValues(Object target, int tweenType, float[] newValues) {
		setValues((LinearLayout)target, tweenType, newValues);
		
	}

	@Override
	public int getValues(Object target, int tweenType, float[] returnValues) {
		return getValues((LinearLayout)target, tweenType, returnValues);
	}

	/**
	 * Returns how many values were written: 4 for type 1, -1 for any other type.
	 */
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


	/**
	 * newValues needs at least 4 entries, and index 2 drives both scaleX and scaleY.
	 */
	public void setValues(LinearLayout target, int tweenType, float[] newValues) {
		switch(tweenType){
		case 1:
				target.setX(newValues[0]);
				target.setY(newValues[1]);
				target.setScaleX(newValues[2]);
				target.setScaleY(newValues[2]);
				target.setAlpha(newValues[3]);
				return;
		}
		assert false;		
	}
	
	
}

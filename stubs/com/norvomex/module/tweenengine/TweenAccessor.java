package com.norvomex.module.tweenengine;

/**
 * Replacement for the app's copy of the Universal Tween Engine, handing on to the served engine
 * (org.mini2Dx:universal-tween-engine): an accessor reads and writes a target's tweened values.
 */
public interface TweenAccessor extends aurelienribon.tweenengine.TweenAccessor<Object> {
}

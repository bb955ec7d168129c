package com.norvomex.module.tweenengine;

import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Quad;

/**
 * Replacement for the app's copy of the Universal Tween Engine: its easing equations, from the
 * served engine (org.mini2Dx:universal-tween-engine). b_3 eases out.
 */
public class g {
    public static final TweenEquation b_3 = Quad.OUT;
}

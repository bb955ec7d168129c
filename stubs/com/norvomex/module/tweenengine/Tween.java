package com.norvomex.module.tweenengine;

/**
 * Replacement for the app's copy of the Universal Tween Engine, handing on to the served engine
 * (org.mini2Dx:universal-tween-engine). Only the members that the app calls; a is the engine's "to".
 */
public class Tween {
    static {
        // the particles tween four values at once (x, y, scale, alpha); the engine allows three by default
        aurelienribon.tweenengine.Tween.setCombinedAttributesLimit(4);
    }

    private final aurelienribon.tweenengine.Tween tween;

    private Tween(aurelienribon.tweenengine.Tween tween) {
        this.tween = tween;
    }

    public static void registerAccessor(Class<?> someClass, TweenAccessor accessor) {
        aurelienribon.tweenengine.Tween.registerAccessor(someClass, accessor);
    }

    /**
     * A tween of the target's values of the given type, from their current values to the target ones.
     */
    public static Tween a(Object target, int tweenType, float duration) {
        return new Tween(aurelienribon.tweenengine.Tween.to(target, tweenType, duration));
    }

    public Tween target(float... targetValues) {
        tween.target(targetValues);
        return this;
    }

    public Tween ease(aurelienribon.tweenengine.TweenEquation equation) {
        tween.ease(equation);
        return this;
    }

    public Tween delay(float delay) {
        tween.delay(delay);
        return this;
    }

    public Tween start(TweenManager manager) {
        tween.start(manager.manager);
        return this;
    }
}

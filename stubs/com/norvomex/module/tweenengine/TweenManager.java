package com.norvomex.module.tweenengine;

/**
 * Replacement for the app's copy of the Universal Tween Engine, handing on to the served engine
 * (org.mini2Dx:universal-tween-engine): steps every started tween.
 */
public class TweenManager {
    final aurelienribon.tweenengine.TweenManager manager = new aurelienribon.tweenengine.TweenManager();

    public void update(float delta) {
        manager.update(delta);
    }
}

/*
 * Each start spawns a new thread named after the concrete class, so repeated starts can run init
 * at the same time.
 */
package com.security.manager.lib.task;

/**
 * Work that runs init() on a thread of its own, once per start().
 */
public abstract class Task {

    protected abstract void init();

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, getClass().getName()).start();
    }
}

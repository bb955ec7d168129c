package com.norvomex.mobi.clear.d;

/**
 * A simple class to hold an int pair.
 */
public class IntPair {

    public int first;
    public int second;

    /**
     * Leaves first and second at 0 until they are assigned directly.
     */
    public IntPair() {}
    public IntPair(int a, int b) {
        first = a;
        second = b;
    }

}

package com.velvolor.util;

/**
 * A mutable int, for counts and amounts kept as map values and changed in place.
 */
public class IntegerHolder {
    public int value;

    public IntegerHolder(int value) {
        this.value = value;
    }
}

/*
 * A mutable pair of public ints. Both start at zero until a caller assigns them.
 */
package com.eldevel.yuntoosearch.event;

public class IntPair {
    public int first, second;

    public IntPair() {

    }
}

package com.valrera.android.xsbusi.module;

/**
 * For success counts in [times[0], times[1]] (-1 open), a red packet every rate merges.
 */
public class CombineRule {
    /**
     * Example: times {-1,0} covers counts up to 0, and times {1,-1} covers counts from 1 on.
     */
    public int[] times;
    public int rate;
}

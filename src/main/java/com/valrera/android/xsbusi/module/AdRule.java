package com.valrera.android.xsbusi.module;

/**
 * A forced-video rule: for levels in [times[0], times[1]] (-1 open), a video every rate[i] levels
 * in turn.
 */
public class AdRule {
    public int[] times;
    /**
     * rate is cycled through: for rate {2,3}, videos come after 2, then 3, then 2 levels.
     */
    public int[] rate;
}

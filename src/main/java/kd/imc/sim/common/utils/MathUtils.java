/*
 * Gives the sim module a zero test on amounts. It delegates to BigDecimalUtil, so null also counts
 * as zero.
 */
package kd.imc.sim.common.utils;

import java.math.BigDecimal;

import kd.imc.bdm.common.util.BigDecimalUtil;

public class MathUtils {
    /**
     * True for null or zero.
     */
    public static boolean isZero(BigDecimal value) {
        return BigDecimalUtil.compareZero(value);
    }
}

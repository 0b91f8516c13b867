package kd.imc.bdm.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BigDecimalUtil {
    /**
     * True for null or zero.
     */
    public static boolean compareZero(BigDecimal value) {
        return value == null || value.signum() == 0;
    }

    /**
     * A quantity or unit price rounded half up to the given places.
     */
    public static BigDecimal formatNumOrUnitPrice(BigDecimal value, int scale) {
        return value.setScale(scale, RoundingMode.HALF_UP);
    }
}

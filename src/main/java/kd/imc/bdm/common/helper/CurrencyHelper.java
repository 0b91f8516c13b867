package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class CurrencyHelper {
    /**
     * 本位币: the local currency's number.
     */
    public static final String LOCAL_CURRENCY = "CNY";

    /**
     * True for a currency other than the local one; no currency counts as local.
     */
    public static boolean isFrom(DynamicObject currency) {
        return currency != null && !LOCAL_CURRENCY.equals(currency.getString("number"));
    }
}

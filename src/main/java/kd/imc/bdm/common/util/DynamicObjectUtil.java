package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectUtil {
    /**
     * A field value as a long: a referenced record gives its primary key, null gives 0.
     */
    public static Long getDynamicObjectLongValue(Object value) {
        Object id = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        return id == null ? 0L : Long.valueOf(id.toString());
    }
}

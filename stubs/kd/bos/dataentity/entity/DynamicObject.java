// Stand-in for the host platform: a data record. Field keys are case-insensitive, and a decimal
// field that was never set reads as zero, as on the host.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.TreeMap;

import kd.bos.entity.MainEntityType;

public class DynamicObject extends TreeMap<String, Object> {
    private final transient MainEntityType type;

    public DynamicObject(MainEntityType type) {
        super(String.CASE_INSENSITIVE_ORDER);
        this.type = type;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return get("id");
    }

    public void set(String key, Object value) {
        put(key, value);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(String key) {
        Object value = get(key);
        if (value == null) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public long getLong(String key) {
        Object value = get(key);
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) computeIfAbsent(key, k -> new DynamicObjectCollection());
    }

    /** A deep copy, as a fresh load from the database gives. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        forEach((key, value) -> {
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).copy();
            } else if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
                value = rows;
            }
            copy.put(key, value);
        });
        return copy;
    }
}

// Stand-in for the host platform: loads records from the in-memory store. The field list is not
// applied: every record comes whole, as a fresh copy.
package kd.bos.servicehelper;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entity, String properties, QFilter[] filters) {
        return DataStore.records(entity).stream()
                .filter(row -> filters == null || Arrays.stream(filters).allMatch(filter -> filter.matches(row)))
                .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public static DynamicObject[] load(Object[] pks, MainEntityType type) {
        return load(type.getName(), null, new QFilter("id", "in", pks).toArray());
    }

    public static DynamicObject loadSingle(String entity, String properties, QFilter[] filters) {
        DynamicObject[] rows = load(entity, properties, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingle(entity, null, new QFilter("id", "=", pk).toArray());
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }
}

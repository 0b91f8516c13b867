// Stand-in for the host platform: saves records into the in-memory store; a new record gets an id.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            if (record.getPkValue() == null) {
                record.set("id", DataStore.nextId());
            }
            DataStore.save(record);
        }
        return records;
    }
}

// Stand-in for the host platform: a record built by a conversion, with the source rows it came
// from under "ConvertSource".
package kd.bos.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {
    private final DynamicObject dataEntity;
    private final Map<String, Object> values = new HashMap<>();

    public ExtendedDataEntity(DynamicObject dataEntity, List<DynamicObject> convertSource) {
        this.dataEntity = dataEntity;
        values.put("ConvertSource", convertSource);
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public Object getValue(String key) {
        return values.get(key);
    }
}

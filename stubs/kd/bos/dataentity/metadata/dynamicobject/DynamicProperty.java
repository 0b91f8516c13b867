// Stand-in for the host platform: one field of a record, read by its name.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicProperty {
    private final String name;

    public DynamicProperty(String name) {
        this.name = name;
    }

    public Object getValue(DynamicObject row) {
        return row.get(name);
    }
}

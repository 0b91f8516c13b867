// Stand-in for the host platform: the rows of an entry.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.MainEntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final MainEntityType ROW = new MainEntityType("entryrow");

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(ROW);
        add(row);
        return row;
    }
}

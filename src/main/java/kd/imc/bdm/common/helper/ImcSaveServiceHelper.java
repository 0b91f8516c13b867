/*
 * Saves one record by wrapping it in a one-element array for SaveServiceHelper.save and discards
 * the save's result.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.SaveServiceHelper;

public class ImcSaveServiceHelper {
    public static void save(DynamicObject record) {
        SaveServiceHelper.save(new DynamicObject[]{record});
    }
}

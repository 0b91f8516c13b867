package kd.imc.bdm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

/**
 * The field names of an entity, from the host metadata, joined by commas for a load.
 */
public class PropertieUtil {
    public static String getAllPropertiesSplitByComma(String entityName) {
        return getAllPropertiesSplitByComma(entityName, false);
    }

    /**
     * With entries, each entry field is added as entry.field.
     */
    public static String getAllPropertiesSplitByComma(String entityName, boolean withEntries) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        List<String> fields = new ArrayList<>(type.getFields());
        if (withEntries) {
            type.getEntries().forEach((entry, entryFields) -> entryFields.forEach(field -> fields.add(entry + "." + field)));
        }
        return String.join(",", fields);
    }
}

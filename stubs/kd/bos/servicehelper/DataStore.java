// Stand-in for the host platform: its database, as an in-memory store of records per entity,
// loaded from a JSON data file (entity name -> array of records; an array inside a record is an
// entry, an object a reference; text of the form yyyy-MM-dd[ HH:mm:ss] is read as a date).
package kd.bos.servicehelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;

public class DataStore {
    private static final Map<String, List<DynamicObject>> RECORDS = new HashMap<>();
    private static final List<DynamicObject> SAVED = new ArrayList<>();
    private static long nextId;

    public static void load(String json) {
        RECORDS.clear();
        SAVED.clear();
        nextId = 1_000_000L;
        JSONObject root = JSON.parseObject(json);
        for (String entity : root.keySet()) {
            JSONArray rows = root.getJSONArray(entity);
            for (int i = 0; i < rows.size(); i++) {
                records(entity).add(toRecord(rows.getJSONObject(i), entity));
            }
        }
    }

    public static List<DynamicObject> records(String entity) {
        return RECORDS.computeIfAbsent(entity, key -> new ArrayList<>());
    }

    /** Copies of the records saved since the data was loaded, in the order saved. */
    public static List<DynamicObject> saved() {
        return SAVED;
    }

    static long nextId() {
        return nextId++;
    }

    static void save(DynamicObject record) {
        List<DynamicObject> records = records(record.getDataEntityType().getName());
        records.removeIf(old -> old.getPkValue().toString().equals(record.getPkValue().toString()));
        records.add(record.copy());
        SAVED.add(record.copy());
    }

    private static DynamicObject toRecord(JSONObject json, String entity) {
        DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (String key : json.keySet()) {
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                value = toRecord((JSONObject) value, key);
            } else if (value instanceof JSONArray) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.size(); i++) {
                    rows.add(toRecord(array.getJSONObject(i), key));
                }
                value = rows;
            } else if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
                String text = (String) value;
                try {
                    value = new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
                } catch (ParseException e) {
                    throw new IllegalArgumentException(text, e);
                }
            }
            record.set(key, value);
        }
        return record;
    }
}

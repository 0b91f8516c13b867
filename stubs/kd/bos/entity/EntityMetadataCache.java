// Stand-in for the host platform: entity and form metadata, read from the metadata.json resource.
package kd.bos.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    static {
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata.json")) {
            JSONObject root = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (String name : root.keySet()) {
                JSONObject spec = root.getJSONObject(name);
                Map<String, List<String>> entries = new LinkedHashMap<>();
                JSONObject entrySpec = spec.getJSONObject("entries");
                if (entrySpec != null) {
                    entrySpec.keySet().forEach(key -> entries.put(key, split(entrySpec.getString(key))));
                }
                TYPES.put(name, new MainEntityType(name, split(spec.getString("fields")), entries, spec.getString("plugin")));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<String> split(String fields) {
        return fields == null ? List.of() : Arrays.asList(fields.split(","));
    }

    public static MainEntityType getDataEntityType(String name) {
        return TYPES.computeIfAbsent(name, MainEntityType::new);
    }
}

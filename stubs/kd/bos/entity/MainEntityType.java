// Stand-in for the host platform: the metadata of an entity or form, read from metadata.json.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainEntityType {
    private final String name;
    private final List<String> fields;
    private final Map<String, List<String>> entries;
    private final String plugin;

    public MainEntityType(String name, List<String> fields, Map<String, List<String>> entries, String plugin) {
        this.name = name;
        this.fields = fields;
        this.entries = entries;
        this.plugin = plugin;
    }

    public MainEntityType(String name) {
        this(name, List.of(), new LinkedHashMap<>(), null);
    }

    public String getName() {
        return name;
    }

    public List<String> getFields() {
        return fields;
    }

    public Map<String, List<String>> getEntries() {
        return entries;
    }

    /** The plug-in class of the form, or null. */
    public String getPlugin() {
        return plugin;
    }

    /** The entry that holds this field, or null for a header field. */
    public String entryOf(String field) {
        for (Map.Entry<String, List<String>> entry : entries.entrySet()) {
            if (entry.getValue().stream().anyMatch(field::equalsIgnoreCase)) {
                return entry.getKey();
            }
        }
        return null;
    }
}

// Stand-in for the host platform: multi-language texts; returns the text as given.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String module, Object... args) {
        return text;
    }
}

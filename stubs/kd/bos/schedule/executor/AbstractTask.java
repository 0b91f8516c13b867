// Stand-in for the host platform: a task that its scheduler or job dispatch runs.
package kd.bos.schedule.executor;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {
    private final Map<String, Object> customData = new HashMap<>();

    public abstract void execute(RequestContext ctx, Map<String, Object> params) throws KDException;

    /** Hands data back to whoever dispatched the task. */
    public void feedbackCustomdata(Map<String, Object> data) {
        customData.putAll(data);
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }
}

package kd.imc.sim.schedule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.schedule.api.JobDispatcher;
import kd.bos.schedule.executor.AbstractTask;

/**
 * A task that a form dispatches as a background job; the job's progress form closes under
 * "dispatchTask" with the job's outcome.
 */
public abstract class AbstractJobTask extends AbstractTask {

    /**
     * Runs this task as a job over the given data, which it reads under "data".
     */
    public void dispatchTask(AbstractFormPlugin plugin, Object data, String caption) {
        Map<String, Object> params = new HashMap<>();
        params.put("data", data);
        JobDispatcher.dispatch(plugin.getView(), caption, this, params, new CloseCallBack(plugin, "dispatchTask"));
    }

    /**
     * Shows the job's outcome, success with its counts or the error, and refreshes the list.
     */
    @SuppressWarnings("unchecked")
    public static void dispatchTaskCloseCallback(AbstractFormPlugin plugin, Object returnData) {
        Map<String, Object> result = (Map<String, Object>) returnData;
        if (Boolean.TRUE.equals(result.get("success"))) {
            plugin.getView().showSuccessNotification(String.format(ResManager.loadKDString("执行完成：成功%s条，失败%s条", "AbstractJobTask_0", "imc-sim-formplugin", new Object[0]),
                    result.get("successCount"), result.get("failCount")));
        } else {
            plugin.getView().showErrorNotification(String.format(ResManager.loadKDString("执行失败：%s", "AbstractJobTask_1", "imc-sim-formplugin", new Object[0]), result.get("message")));
        }
        plugin.getView().invokeOperation("refresh");
    }
}

// Stand-in for the host platform: dispatches a task as a background job with a progress form.
// Here the job runs on this machine; then the progress form closes with the job's result: success
// with what the task fed back, or failure with the error's message.
package kd.bos.schedule.api;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.schedule.executor.AbstractTask;

public class JobDispatcher {
    public static void dispatch(IFormView parent, String caption, AbstractTask task, Map<String, Object> params, CloseCallBack closeCallBack) {
        FormShowParameter progress = new FormShowParameter();
        progress.setFormId("bos_jobprogress");
        progress.setShowType(ShowType.Modal);
        progress.setCustomParams(Map.of("caption", caption));
        parent.showForm(progress);
        Map<String, Object> result = new HashMap<>();
        try {
            task.execute(RequestContext.get(), params);
            result.putAll(task.getCustomData());
            result.put("success", true);
        } catch (RuntimeException e) {
            result.put("success", false);
            result.put("message", e.getMessage());
        }
        closeCallBack.getPlugin().closedCallBack(new ClosedCallBackEvent(closeCallBack.getActionId(), result));
    }
}

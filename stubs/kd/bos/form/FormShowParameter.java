// Stand-in for the host platform: what to open, how, with which custom params and close callback.
package kd.bos.form;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {
    private String formId;
    private ShowType showType = ShowType.MainNewTabPage;
    private final Map<String, Object> customParams = new HashMap<>();
    private CloseCallBack closeCallBack;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams.putAll(params);
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    @Override
    public String toString() {
        return formId + " " + showType + " " + JSON.toJSONString(customParams);
    }
}

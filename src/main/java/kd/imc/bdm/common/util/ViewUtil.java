package kd.imc.bdm.common.util;

import java.util.Map;
import java.util.Set;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.imc.bdm.common.helper.OrgHelper;

public class ViewUtil {
    /**
     * Opens the form as a modal dialog with the custom params; its close calls the plug-in back
     * under actionId.
     */
    public static void openDialog(AbstractFormPlugin plugin, Map<String, Object> params, String formId, String actionId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setShowType(ShowType.Modal);
        parameter.setCustomParams(params);
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        plugin.getView().showForm(parameter);
    }

    /**
     * Opens the list of the given form in a new tab, filtered to those ids.
     */
    public static void openTrackListPage(AbstractFormPlugin plugin, String billFormId, Set<Object> ids) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.setFilter(OrgHelper.getIdFilter(ids));
        plugin.getView().showForm(parameter);
    }
}

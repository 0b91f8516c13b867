package kd.imc.sim.common.helper;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.ViewUtil;

public class BillHelper {
    /**
     * 上查: opens the given list of the source bills, or shows a tip when there are none.
     */
    public static void trackupOriginalBill(AbstractFormPlugin plugin, String billFormId, Set<Object> originalBillIds) {
        if (originalBillIds.isEmpty()) {
            plugin.getView().showTipNotification(ResManager.loadKDString("未找到源单", "BillHelper_0", "imc-sim-formplugin", new Object[0]));
            return;
        }
        ViewUtil.openTrackListPage(plugin, billFormId, originalBillIds);
    }

    /**
     * 下查: from original bill ids, collects the issued invoices, the red invoices waiting to be
     * issued, the red info sheets and the red confirmation bills made for them.
     */
    public static void matchBillTrackDown(List<Object> originalBillIds, Set<Object> successInvIds, Set<Object> unSuccessInvIds,
                                          Set<Object> redInfoIds, Set<Object> redConfirmBillIds) {
        collectIds("sim_vatinvoice", originalBillIds, successInvIds);
        collectIds("sim_invoice_wait", originalBillIds, unSuccessInvIds);
        collectIds("sim_red_info", originalBillIds, redInfoIds);
        collectIds("sim_red_confirm_bill", originalBillIds, redConfirmBillIds);
    }

    private static void collectIds(String entityName, List<Object> originalBillIds, Set<Object> ids) {
        for (DynamicObject bill : BusinessDataServiceHelper.load(entityName, "id", new QFilter("originalbillid", "in", originalBillIds).toArray())) {
            ids.add(bill.getPkValue());
        }
    }
}

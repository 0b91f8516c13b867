/*
 * red runs before the operation and cancels it, checks that the selected bills share one org and
 * each has an invoice type, then asks for confirmation. redConfirmCallBack runs once the user
 * answers and does the work for the given pks. Each handled bill gets one new red document that
 * points back to it and, through sim_matchbill_relation, to its original bill. The bill is then
 * marked with redstatus "1", so later runs skip it. Each red document and each bill is saved
 * separately.
 */
package kd.imc.sim.formplugin.bill.matchbill.control;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.PropertieUtil;

/**
 * 负数单据红冲: makes, for each matched bill, the red document its invoice type calls for from its
 * matched blue lines: a red info sheet for special VAT invoices (004 paper, 08 electronic), a red
 * confirmation bill for fully digital invoices (31, 32), otherwise a red invoice waiting to be
 * issued.
 */
public class NegativeBillMatchControl {
    /**
     * Lookup sets that decide the red entity in redConfirmCallBack. A type found in neither set
     * falls through to a red invoice waiting to be issued.
     */
    private static final Set<String> SPECIAL_INVOICE_TYPES = Set.of("004", "08");
    private static final Set<String> DIGITAL_INVOICE_TYPES = Set.of("31", "32");

    /**
     * Checks the selected bills, asks the user to confirm under callback id "red" and holds the
     * operation; the red documents are made in redConfirmCallBack.
     */
    public void red(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args, DynamicObject[] bills) {
        // Cancelled up front, so the operation never runs by itself even when every check passes;
        // the work happens only through the confirm callback.
        args.setCancel(true);
        // An empty selection gives an empty set and also shows the tip. Bills with a null orgid
        // share one null entry.
        Set<Object> orgIds = Arrays.stream(bills).map(bill -> bill.get("orgid")).collect(Collectors.toSet());
        if (orgIds.size() != 1) {
            plugin.getView().showTipNotification(ResManager.loadKDString("当前操作数据来源于多个不同核算组织，请选择同一核算组织的数据操作", "NegativeBillMatchControl_0", "imc-sim-formplugin", new Object[0]));
            return;
        }
        // Stops at the first bill without an invoice type and names it; no confirmation is shown.
        for (DynamicObject bill : bills) {
            if (StringUtils.isBlank(bill.getString("invoicetype"))) {
                plugin.getView().showTipNotification(String.format(ResManager.loadKDString("单据%s未指定发票类型，不能红冲", "NegativeBillMatchControl_1", "imc-sim-formplugin", new Object[0]), bill.getString("billno")));
                return;
            }
        }
        plugin.getView().showConfirm(String.format(ResManager.loadKDString("确认红冲选中的%s张单据？", "NegativeBillMatchControl_2", "imc-sim-formplugin", new Object[0]), bills.length),
                new ConfirmCallBackListener("red", plugin));
    }

    public void redConfirmCallBack(AbstractFormPlugin plugin, MessageBoxClosedEvent event, Object[] pks) {
        // Loaded with entries, because the blue lines under items are copied. Pks with no record
        // are simply absent.
        DynamicObject[] bills = BusinessDataServiceHelper.load("sim_match_bill", PropertieUtil.getAllPropertiesSplitByComma("sim_match_bill", true),
                new QFilter("id", "in", pks).toArray());
        int count = 0;
        for (DynamicObject bill : bills) {
            // 未匹配或已红冲的单据不处理
            if ("0".equals(bill.getString("matchstatus")) || "1".equals(bill.getString("redstatus"))) {
                continue;
            }
            // Found by the match bill's id in tbillid. With no relation, the red document's
            // originalbillid stays null.
            DynamicObject relation = BusinessDataServiceHelper.loadSingle("sim_matchbill_relation", PropertieUtil.getAllPropertiesSplitByComma("sim_matchbill_relation"),
                    new QFilter("tbillid", "=", bill.getPkValue()).toArray());
            String invoiceType = bill.getString("invoicetype");
            // For example, type "08" gives sim_red_info, "31" gives sim_red_confirm_bill, and any
            // other type gives sim_invoice_wait.
            DynamicObject red = BusinessDataServiceHelper.newDynamicObject(SPECIAL_INVOICE_TYPES.contains(invoiceType) ? "sim_red_info"
                    : DIGITAL_INVOICE_TYPES.contains(invoiceType) ? "sim_red_confirm_bill" : "sim_invoice_wait");
            red.set("originalbillid", relation == null ? null : relation.get("sbillid"));
            red.set("matchbillid", bill.getPkValue());
            red.set("orgid", bill.get("orgid"));
            red.set("invoicetype", invoiceType);
            for (DynamicObject blueLine : bill.getDynamicObjectCollection("items")) {
                DynamicObject redLine = red.getDynamicObjectCollection("items").addNew();
                // Copies every field of the blue line, then drops id so the new line does not
                // carry the blue line's key.
                redLine.putAll(blueLine);
                redLine.remove("id");
                // Only these three values are negated; a blue amount of 60.00 becomes -60.00 on
                // the red line. All other copied fields keep their sign.
                for (String key : new String[]{"amount", "tax", "num"}) {
                    redLine.set(key, blueLine.getBigDecimal(key).negate());
                }
            }
            // The red document is saved before the bill is marked, so a bill gets redstatus "1"
            // only after its red document has been saved.
            ImcSaveServiceHelper.save(red);
            bill.set("redstatus", "1");
            ImcSaveServiceHelper.save(bill);
            count++;
        }
        // Zero means every loaded bill was skipped, or no bill loaded at all.
        if (count == 0) {
            plugin.getView().showTipNotification(ResManager.loadKDString("所选单据均未匹配或已红冲", "NegativeBillMatchControl_3", "imc-sim-formplugin", new Object[0]));
        } else {
            plugin.getView().showSuccessNotification(String.format(ResManager.loadKDString("红冲成功%s张", "NegativeBillMatchControl_4", "imc-sim-formplugin", new Object[0]), count));
        }
    }
}

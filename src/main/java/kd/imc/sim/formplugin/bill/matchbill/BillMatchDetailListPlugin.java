/*
 * List plugin for negative bill match detail records that wires the toolbar and operations to
 * tracing and matching actions. trackup follows the selected records through
 * sim_matchbill_relation to their source negative original bills. red passes the selected bills to
 * NegativeBillMatchControl and finishes in confirmCallBack once the user answers. match requires
 * all selected rows to share one main org; on success it opens a process dialog, and
 * closedCallBack starts a NegativeBillMatchTask with the dialog's returned data. trackdown opens a
 * list page for each kind of downstream record it finds. getBillPKs maps the selected rows to
 * sim_original_bill ids by bill number and org.
 */
package kd.imc.sim.formplugin.bill.matchbill;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.OrgHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.ViewUtil;
import kd.imc.sim.common.helper.BillHelper;
import kd.imc.sim.formplugin.bill.matchbill.control.NegativeBillMatchControl;
import kd.imc.sim.schedule.AbstractJobTask;
import kd.imc.sim.schedule.bill.NegativeBillMatchTask;

public class BillMatchDetailListPlugin extends AbstractListPlugin {

    /**
     * Key of the toolbar item that starts the upward trace.
     */
    private static final String TRACKUP = "trackup";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, itemClick is never called for the trackup item.
        addItemClickListeners(TRACKUP);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // 执行上查操作
        if (TRACKUP.equals(itemKey)) {
            // Relation rows whose tbillid is one of the selected primary keys give the source bill
            // ids in sbillid. The set drops duplicates when several selected rows point at the
            // same source.
            Object[] selectRowPks = ((IListView) getView()).getSelectedRows().getPrimaryKeyValues();
            Set<Object> matchInvIds = new HashSet<>(selectRowPks.length);
            DynamicObject[] matchBills = BusinessDataServiceHelper.load("sim_matchbill_relation",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_matchbill_relation"),
                    new QFilter("tbillid", "in", selectRowPks).toArray());
            for (DynamicObject matchBill : matchBills) {
                matchInvIds.add(matchBill.get("sbillid"));
            }
            BillHelper.trackupOriginalBill(this, "sim_original_bill_negativ", matchInvIds);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate oprate = (FormOperate) args.getSource();
        String operateKey = oprate.getOperateKey();
        ListSelectedRowCollection rows = ((IListView) getView()).getSelectedRows();
        if ("red".equals(operateKey)) {
            // Loads only orgid, invoicetype and billno for the selected bills, then hands them
            // with the event args to NegativeBillMatchControl, which runs the red logic.
            DynamicObject[] bills = BusinessDataServiceHelper.load("sim_match_bill", String.join(",", "orgid", "invoicetype", "billno"), OrgHelper.getIdFilter(Arrays.stream(rows.getPrimaryKeyValues()).collect(Collectors.toSet())).toArray());
            new NegativeBillMatchControl().red(this, args, bills);
        } else if ("match".equals(operateKey)) {
            // Collects the main org of each selected row. Anything other than exactly one distinct
            // org, including an empty selection, shows a tip and cancels the operation.
            Set<Long> orgIdSet = new HashSet<>(rows.size());
            for (int i = 0; i < rows.size(); i++) {
                orgIdSet.add(rows.get(i).getMainOrgId());
            }
            if (orgIdSet.size() != 1) {
                getView().showTipNotification(ResManager.loadKDString("当前操作数据来源于多个不同核算组织，请选择同一核算组织的数据操作", "NegativeBillMatchListPlugin_1", "imc-sim-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        switch (afterDoOperationEventArgs.getOperateKey()) {
            case "match":
                // The process dialog opens only if the match operation succeeded. Its parameters
                // carry the original bill ids under "pks".
                if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                    Object[] ids = getBillPKs();
                    HashMap<String, Object> params = Maps.newHashMap();
                    params.put("pks", ids);
                    ViewUtil.openDialog(this, params, "sim_match_bill_process", "sim_match_bill_process");
                }
                break;
            case "trackdown":
                // These ids are sim_original_bill ids, not list primary keys. matchBillTrackDown
                // fills the four sets, and each non-empty set opens its own list page, so up to
                // four pages can appear.
                Object[] ids = getBillPKs();
                Set<Object> successInvIds = new HashSet<>(ids.length);
                Set<Object> unSuccessInvIds = new HashSet<>(ids.length);
                Set<Object> redInfoIds = new HashSet<>(ids.length);
                Set<Object> redConfirmBillIds = new HashSet<>(ids.length);
                List<Object> idList = Arrays.asList(ids);
                BillHelper.matchBillTrackDown(idList, successInvIds, unSuccessInvIds, redInfoIds, redConfirmBillIds);
                if (!CollectionUtils.isEmpty(unSuccessInvIds)) {
                    ViewUtil.openTrackListPage(this, "sim_invoice_wait", unSuccessInvIds);
                }
                if (!CollectionUtils.isEmpty(successInvIds)) {
                    ViewUtil.openTrackListPage(this, "sim_vatinvoice", successInvIds);
                }
                if (!CollectionUtils.isEmpty(redInfoIds)) {
                    ViewUtil.openTrackListPage(this, "sim_red_info", redInfoIds);
                }
                if (!CollectionUtils.isEmpty(redConfirmBillIds)) {
                    ViewUtil.openTrackListPage(this, "sim_red_confirm_bill", redConfirmBillIds);
                }
                break;
            case "cancel_match":
                // Refreshes the list so it reflects the cancelled matches.
                getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Null return data means the dialog closed without a result, so no task is dispatched and
        // no status is shown.
        if (closedCallBackEvent.getReturnData() == null) {
            return;
        }
        switch (closedCallBackEvent.getActionId()) {
            case "sim_match_bill_process":
                new NegativeBillMatchTask().dispatchTask(
                        this,
                        closedCallBackEvent.getReturnData(),
                        ResManager.loadKDString("匹配蓝票", "NegativeBillMatchListPlugin_6", "imc-sim-formplugin", new Object[0]));
                break;
            // job任务状态提示
            case "dispatchTask":
                // Handles the status feedback of the dispatched background job.
                AbstractJobTask.dispatchTaskCloseCallback(this, closedCallBackEvent.getReturnData());
                break;
            default:
                break;
        }
    }

    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // A Cancel answer leaves everything unchanged.
        if (MessageBoxResult.Cancel.equals(messageBoxClosedEvent.getResult())) {
            return;
        }
        if ("red".equals(messageBoxClosedEvent.getCallBackId())) {
            new NegativeBillMatchControl().redConfirmCallBack(this, messageBoxClosedEvent
                    , ((IListView) getView()).getSelectedRows().getPrimaryKeyValues());
            // Refreshes the list after the red confirmation so it shows the updated status.
            getView().invokeOperation("refresh");
        }
    }

    private Object[] getBillPKs() {
        ListSelectedRowCollection rows = ((IListView) getView()).getSelectedRows();
        // orgId is overwritten on each pass and ends with the last row's main org. When all rows
        // share one org, as the match check requires, that is every row's org; with no rows
        // selected it stays null.
        String[] billNos = new String[rows.size()];
        Long orgId = null;
        for (int i = 0; i < rows.size(); i++) {
            billNos[i] = rows.get(i).getBillNo();
            orgId = rows.get(i).getMainOrgId();
        }
        DynamicObject[] bills = BusinessDataServiceHelper.load("sim_original_bill", "id", new QFilter("billno", "in", billNos)
                .and(new QFilter("orgid", "=", orgId)).toArray());
        // Ids come from bills matched by bill number and org, so their count can differ from the
        // number of selected rows. Each id is read through
        // DynamicObjectUtil.getDynamicObjectLongValue.
        return Arrays.stream(bills).map(bill -> DynamicObjectUtil.getDynamicObjectLongValue(bill.get("id"))).toArray();
    }
}

// The example: does the host's part for the project's plug-ins and no more. It loads a data file
// into the store, creates the real plug-in or task, fires the events the host would, answers
// dialogs as a user would (OK, Yes), and prints what the views showed and the records saved.
//   task DATA | list OPKEY DATA PK... | choose DATA INVOICEID TAXRATE ROW | push DATA PK...
package kd.bos.host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.PushEngine;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.imc.sim.formplugin.issuing.task.MatchBillAsyncTask;

public class Example {
    public static void main(String[] args) throws Exception {
        int data = "list".equals(args[0]) ? 2 : 1;
        DataStore.load(Files.readString(Path.of(args[data])));
        List<String> shown = new ArrayList<>();
        switch (args[0]) {
            case "task":
                new MatchBillAsyncTask().execute(RequestContext.get(), new HashMap<>());
                break;
            case "list":
                shown = list(args[1], pks(args, 3)).getShown();
                break;
            case "choose":
                shown = choose(Long.valueOf(args[2]), args[3], Integer.parseInt(args[4])).getShown();
                break;
            case "push":
                try {
                    for (DynamicObject bill : push(pks(args, 2))) {
                        shown.add("built " + bill.getDataEntityType().getName() + ": " + SerializationUtils.toJsonString(bill));
                    }
                } catch (KDBizException e) {
                    shown.add("error: " + e.getMessage());
                }
                break;
            default:
                throw new IllegalArgumentException("usage: task DATA | list OPKEY DATA PK... | choose DATA INVOICEID TAXRATE ROW | push DATA PK...");
        }
        shown.forEach(System.out::println);
        for (DynamicObject record : DataStore.saved()) {
            System.out.println("saved " + record.getDataEntityType().getName() + ": " + SerializationUtils.toJsonString(record));
        }
    }

    private static Object[] pks(String[] args, int from) {
        return Arrays.stream(args).skip(from).map(Long::valueOf).toArray();
    }

    /** Opens the match-bill list with those rows selected and runs the operation (or the trackup item). */
    public static FormView list(String operateKey, Object... pks) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("sim_match_bill");
        FormView view = new FormView(parameter, new ArrayList<>());
        for (Object pk : pks) {
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(pk, "sim_match_bill");
            view.getSelectedRows().add(bill == null ? new ListSelectedRow(pk, null, null)
                    : new ListSelectedRow(pk, bill.getString("billno"), bill.getLong("orgid")));
        }
        if ("trackup".equals(operateKey)) {
            view.itemClick(operateKey);
        } else {
            view.invokeOperation(operateKey);
        }
        for (FormShowParameter dialog : new ArrayList<>(view.getOpened())) {
            if (dialog.getShowType() == ShowType.Modal && EntityMetadataCache.getDataEntityType(dialog.getFormId()).getPlugin() != null) {
                view.open(dialog).click("btnok");
            }
        }
        if (view.getConfirm() != null) {
            view.answerConfirm(MessageBoxResult.Yes);
        }
        return view;
    }

    /** Opens the choose dialog on that invoice and rate, selects the row and clicks OK. */
    public static FormView choose(Object invoiceId, String taxRate, int row) {
        List<String> shown = new ArrayList<>();
        AbstractFormPlugin parent = new AbstractFormPlugin() {
            @Override
            public void closedCallBack(ClosedCallBackEvent e) {
                shown.add("returned: " + SerializationUtils.toJsonString(e.getReturnData()));
            }
        };
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("sim_choose_blue_item");
        parameter.setShowType(ShowType.Modal);
        Map<String, Object> params = new HashMap<>();
        params.put("blueInvoiceFid", invoiceId);
        params.put("taxRate", taxRate);
        parameter.setCustomParams(params);
        parameter.setCloseCallBack(new CloseCallBack(parent, "choose"));
        FormView dialog = new FormView(parameter, shown);
        dialog.getEntry("entryentity").forEach(entryRow -> shown.add("row: " + SerializationUtils.toJsonString(entryRow)));
        ((EntryGrid) dialog.getControl("entryentity")).selectRows(row);
        dialog.click("btnok");
        return dialog;
    }

    /** Pushes those source bills by the stored conversion rule and returns the bills built. */
    public static DynamicObject[] push(Object... pks) throws ReflectiveOperationException {
        DynamicObject rule = DataStore.records("botp_convertrule").get(0);
        DynamicObject rowFilter = rule.getDynamicObject("rowfilter");
        AbstractConvertPlugIn plugin = (AbstractConvertPlugIn) Class.forName(rule.getString("plugin")).getDeclaredConstructor().newInstance();
        List<ListSelectedRow> rows = new ArrayList<>();
        for (Object pk : pks) {
            rows.add(new ListSelectedRow(pk, null, null));
        }
        return PushEngine.push(plugin, rule.getString("source"), rule.getString("sourceentry"), rule.getString("target"), rule.getString("targetentry"),
                new QFilter(rowFilter.getString("field"), rowFilter.getString("cp"), rowFilter.get("value")), rows);
    }
}

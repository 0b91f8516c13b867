/*
 * Fills a selection grid with the lines of one blue VAT invoice that a red line could be matched
 * against, then returns the chosen line to the calling form. afterCreateNewData reads the invoice
 * id and tax rate passed in by the caller, loads that invoice and copies each qualifying item into
 * entryentity. When btnok is clicked, click reads one grid row back out of the model into a JSON
 * object and closes the dialog with it.
 */
package kd.imc.sim.formplugin.bill.matchbill;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.sim.common.utils.MathUtils;

public class BillMatchDetailChooseBlueItemDialogPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        // Routes clicks on the confirm button to click.
        addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Object blueInvoiceFid = getView().getFormShowParameter().getCustomParam("blueInvoiceFid");
        // The tax rate is compared as text with each item's taxrate, so the caller must pass it as
        // a String or this cast throws ClassCastException.
        String taxRate = (String) getView().getFormShowParameter().getCustomParam("taxRate");
        DynamicObject invoiceDO = BusinessDataServiceHelper.loadSingle(blueInvoiceFid, "sim_vatinvoice");
        DynamicObjectCollection items = invoiceDO.getDynamicObjectCollection("items");
        // Clears any existing rows first so the grid holds only the lines of the invoice loaded
        // here.
        getModel().deleteEntryData("entryentity");
        // If any item has seq 0, the numbering is treated as zero-based and the shown seq is
        // raised by one, so seqs 0, 1, 2 display as 1, 2, 3, while seqs 1, 2, 3 stay unchanged.
        boolean startZero = items.stream().anyMatch(item -> item.getInt("seq") == 0);

        for (DynamicObject blueItem : items) {
            // Skips rows with rowtype "1", rows whose tax rate differs from the requested one, and
            // rows whose remaining red amount is zero, since a zero remainder leaves nothing to
            // credit against.
            if ("1".equals(blueItem.getString("rowtype")) || !taxRate.equals(blueItem.getString("taxrate")) || MathUtils.isZero(blueItem.getBigDecimal("itemremainredamount"))) {
                continue;
            }
            // Every setValue below targets the index returned for this new row.
            int rowIndex = getModel().createNewEntryRow("entryentity");
            getModel().setValue("invoicecode", invoiceDO.get("invoicecode"), rowIndex);
            getModel().setValue("invoiceno", invoiceDO.get("invoiceno"), rowIndex);
            getModel().setValue("blueitemseq", startZero ? 1L + blueItem.getLong("seq") : blueItem.getLong("seq"), rowIndex);
            getModel().setValue("goodsname", blueItem.get("goodsname"), rowIndex);
            getModel().setValue("goodscode", blueItem.get("goodscode"), rowIndex);
            getModel().setValue("specification", blueItem.get("specification"), rowIndex);
            getModel().setValue("unit", blueItem.get("unit"), rowIndex);
            getModel().setValue("unitprice", blueItem.get("unitprice"), rowIndex);
            getModel().setValue("taxunitprice", blueItem.get("taxunitprice"), rowIndex);
            getModel().setValue("num", blueItem.get("num"), rowIndex);
            getModel().setValue("amount", blueItem.get("amount"), rowIndex);
            getModel().setValue("tax", blueItem.get("tax"), rowIndex);
            getModel().setValue("taxrate", blueItem.get("taxrate"), rowIndex);
            getModel().setValue("itemremainredamount", blueItem.get("itemremainredamount"), rowIndex);
            getModel().setValue("itemremainredtax", blueItem.get("itemremainredtax"), rowIndex);
            getModel().setValue("itemremainrednum", blueItem.get("itemremainrednum"), rowIndex);
            // Keeps the primary keys of the item and the invoice so that click can return them as
            // oriitemid and oriinvoiceid.
            getModel().setValue("itemfid", blueItem.getPkValue(), rowIndex);
            getModel().setValue("fid", invoiceDO.getPkValue(), rowIndex);
        }
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        if ("btnok".equals(control.getKey())) {
            EntryGrid grid = getControl("entryentity");
            // With no selection, selectRow stays 0 and the first grid row is returned; when
            // several rows are selected, only the first one is used.
            int selectRow = 0;
            if (grid.getSelectRows().length > 0) {
                selectRow = grid.getSelectRows()[0];
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("oriitemid", getModel().getValue("itemFid", selectRow));
            jsonObject.put("oriinvoiceid", getModel().getValue("fid", selectRow));
            jsonObject.put("oriitemseq", getModel().getValue("blueitemseq", selectRow));
            jsonObject.put("invoicecode", getModel().getValue("invoicecode", selectRow));
            jsonObject.put("invoiceno", getModel().getValue("invoiceno", selectRow));
            jsonObject.put("amount", getModel().getValue("amount", selectRow));
            jsonObject.put("tax", getModel().getValue("tax", selectRow));
            jsonObject.put("taxrate", getModel().getValue("taxrate", selectRow));
            jsonObject.put("unitprice", getModel().getValue("unitprice", selectRow));
            jsonObject.put("taxunitprice", getModel().getValue("taxunitprice", selectRow));
            jsonObject.put("num", getModel().getValue("num", selectRow));
            jsonObject.put("itemremainredamount", getModel().getValue("itemremainredamount", selectRow));
            jsonObject.put("itemremainredtax", getModel().getValue("itemremainredtax", selectRow));
            jsonObject.put("itemremainrednum", getModel().getValue("itemremainrednum", selectRow));
            jsonObject.put("goodsname", getModel().getValue("goodsname", selectRow));
            jsonObject.put("specification", getModel().getValue("specification", selectRow));
            jsonObject.put("unit", getModel().getValue("unit", selectRow));
            // The data is handed to the parent before the view closes, so the parent's close
            // callback receives this JSON.
            getView().returnDataToParent(jsonObject);
            getView().close();
        }
    }
}

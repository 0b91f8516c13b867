/*
 * execute runs as a background job. For each original bill it finds the match bill through
 * sim_matchbill_relation, turns the bill's rows into a MinusBillDTO, lets MinusBillMatchHelper
 * match it, then rebuilds the match bill's items from the result and saves it. Bills with no
 * relation or no match bill are skipped and counted as failures, as are bills where no item
 * matched. The counts are reported with feedbackCustomdata under the keys that
 * AbstractJobTask.dispatchTaskCloseCallback shows.
 */
package kd.imc.sim.schedule.bill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.common.dto.minusbill.MatchInvoiceDTO;
import kd.imc.sim.common.dto.minusbill.MinusBillDTO;
import kd.imc.sim.common.dto.minusbill.MinusBillItemDTO;
import kd.imc.sim.formplugin.match.MinusBillMatchHelper;
import kd.imc.sim.schedule.AbstractJobTask;

/**
 * 负数单据匹配蓝票: matches each given original bill (ids under "data") against blue invoices and
 * writes the outcome onto its match bill: match status "1" all matched, "2" partly, "0" none, and
 * the matched blue lines.
 */
public class NegativeBillMatchTask extends AbstractJobTask {

    @Override
    public void execute(RequestContext ctx, Map<String, Object> params) throws KDException {
        // The ids come from the "data" parameter set by dispatchTask; entries are loaded because
        // the item rows are read.
        DynamicObject[] bills = BusinessDataServiceHelper.load("sim_original_bill", PropertieUtil.getAllPropertiesSplitByComma("sim_original_bill", true),
                new QFilter("id", "in", params.get("data")).toArray());
        MinusBillMatchHelper minusBillMatchHelper = new MinusBillMatchHelper();
        int successCount = 0;
        for (DynamicObject bill : bills) {
            DynamicObject relation = BusinessDataServiceHelper.loadSingle("sim_matchbill_relation", PropertieUtil.getAllPropertiesSplitByComma("sim_matchbill_relation"),
                    new QFilter("sbillid", "=", bill.getPkValue()).toArray());
            // Short-circuits when there is no relation, so the lookup is never given a null id.
            DynamicObject matchBill = relation == null ? null : BusinessDataServiceHelper.loadSingle("sim_match_bill",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_match_bill", true), new QFilter("id", "=", relation.get("tbillid")).toArray());
            // Nothing is saved for such a bill, and it counts toward failCount.
            if (matchBill == null) {
                continue;
            }
            MinusBillDTO minusBill = new MinusBillDTO();
            minusBill.setBuyerTaxNo(bill.getString("buyertaxno"));
            List<MinusBillItemDTO> items = new ArrayList<>();
            // Every row is passed on, including rows with a positive amount, which the helper then
            // leaves unmatched with a null status.
            for (DynamicObject row : bill.getDynamicObjectCollection("sim_original_bill_item")) {
                MinusBillItemDTO item = new MinusBillItemDTO();
                item.setGoodsName(row.getString("goodsname"));
                item.setTaxRate(row.getString("taxrate"));
                item.setAmount(row.getBigDecimal("amount"));
                items.add(item);
            }
            minusBill.setItems(items);
            minusBillMatchHelper.match(minusBill);

            boolean anyMatched = false;
            boolean allMatched = true;
            DynamicObjectCollection blueLines = matchBill.getDynamicObjectCollection("items");
            // Clears the earlier lines so a rerun replaces the previous match instead of adding to
            // it.
            blueLines.clear();
            for (MinusBillItemDTO item : items) {
                // Only status "0" clears allMatched here; items skipped by the helper have a null
                // status and affect neither flag.
                if ("0".equals(item.getMatchStatus())) {
                    allMatched = false;
                }
                if (!"1".equals(item.getMatchStatus())) {
                    continue;
                }
                anyMatched = true;
                // A partly covered item also clears allMatched; an amount of -50 with 30 matched
                // is not full.
                allMatched &= item.getMatchAmount().compareTo(item.getAmount().abs()) == 0;
                for (MatchInvoiceDTO matchInvoice : item.getInvoiceList()) {
                    DynamicObject blueLine = blueLines.addNew();
                    blueLine.set("blueinvoiceid", matchInvoice.getInvoiceid());
                    blueLine.set("blueinvoicecode", matchInvoice.getInvoicecode());
                    blueLine.set("blueinvoiceno", matchInvoice.getInvoiceno());
                    blueLine.set("blueitemid", matchInvoice.getItemid());
                    blueLine.set("blueitemseq", matchInvoice.getItemseq());
                    blueLine.set("goodsname", item.getGoodsName());
                    blueLine.set("taxrate", item.getTaxRate());
                    blueLine.set("amount", matchInvoice.getItemAmount());
                    blueLine.set("tax", matchInvoice.getItemTax());
                    blueLine.set("num", matchInvoice.getItemNum());
                }
            }
            // With two items, one fully matched and one "0", this gives "2"; with no item matched,
            // including a bill with no negative item, it gives "0".
            matchBill.set("matchstatus", !anyMatched ? "0" : allMatched ? "1" : "2");
            // Saved even when nothing matched, so the old lines and status are replaced.
            ImcSaveServiceHelper.save(matchBill);
            if (anyMatched) {
                successCount++;
            }
        }
        Map<String, Object> counts = new HashMap<>();
        counts.put("successCount", successCount);
        // Failures cover bills with no match bill and bills where no item matched; pks that did
        // not load are not counted at all.
        counts.put("failCount", bills.length - successCount);
        feedbackCustomdata(counts);
    }
}

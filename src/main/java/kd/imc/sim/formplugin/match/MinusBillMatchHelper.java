/*
 * match fills each negative item of the given MinusBillDTO in place: status, matched amount, and
 * one MatchInvoiceDTO per blue line drawn from, built by toMatchInvoice. Items are handled in list
 * order, so earlier items get first call on the oldest lines. A map shared by all the bill's items
 * tracks what each blue line has already given, so two items cannot both use the same remaining
 * amount.
 */
package kd.imc.sim.formplugin.match;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.common.dto.minusbill.MatchInvoiceDTO;
import kd.imc.sim.common.dto.minusbill.MinusBillDTO;
import kd.imc.sim.common.dto.minusbill.MinusBillItemDTO;

/**
 * 负数单据匹配蓝票: matches each negative item of a bill against the buyer's blue invoice lines of
 * the same goods name and tax rate, oldest issue time first, until the item's amount is covered.
 * The invoices are read, not changed.
 */
public class MinusBillMatchHelper {

    public void match(MinusBillDTO minusBill) {
        // Loads every invoice for the buyer's tax number, with their lines.
        DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice", PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true),
                new QFilter("buyertaxno", "=", minusBill.getBuyerTaxNo()).toArray());
        // Oldest issue time first; every invoice needs an issuetime, since a null key makes the
        // comparison throw.
        Arrays.sort(invoices, Comparator.comparing(invoice -> invoice.getDate("issuetime")));
        // 本单已占用的蓝票行金额: what the bill's earlier items took from each blue line
        Map<Object, BigDecimal> takenByLine = new HashMap<>();
        for (MinusBillItemDTO item : minusBill.getItems()) {
            // Zero and positive amounts are not matched, and their result fields stay null.
            if (item.getAmount() == null || item.getAmount().signum() >= 0) {
                continue;
            }
            // A null or non-numeric rate throws NumberFormatException or NullPointerException
            // here.
            BigDecimal taxRate = new BigDecimal(item.getTaxRate());
            BigDecimal unmatched = item.getAmount().abs();
            List<MatchInvoiceDTO> invoiceList = new ArrayList<>();
            for (DynamicObject invoice : invoices) {
                for (DynamicObject line : invoice.getDynamicObjectCollection("items")) {
                    // Once the item is covered, the remaining lines are passed over. Lines with
                    // rowtype "1" never match, goods names must be equal exactly, and rates must
                    // be equal by value.
                    if (unmatched.signum() == 0 || "1".equals(line.getString("rowtype"))
                            || !item.getGoodsName().equals(line.getString("goodsname"))
                            || taxRate.compareTo(line.getBigDecimal("taxrate")) != 0) {
                        continue;
                    }
                    // What the line can still give: its remaining red amount less what this bill's
                    // earlier items took. For example, 100 remaining with 70 taken leaves 30.
                    BigDecimal remain = line.getBigDecimal("itemremainredamount").subtract(takenByLine.getOrDefault(line.getPkValue(), BigDecimal.ZERO));
                    if (remain.signum() <= 0) {
                        continue;
                    }
                    // Takes the smaller of the two; with 30 left on the line and 50 unmatched, 30
                    // is taken and 20 stays unmatched.
                    BigDecimal taken = remain.min(unmatched);
                    unmatched = unmatched.subtract(taken);
                    takenByLine.merge(line.getPkValue(), taken, BigDecimal::add);
                    invoiceList.add(toMatchInvoice(invoice, line, taken, taxRate));
                }
            }
            // "1" as soon as any line was drawn from, even if the item is not fully covered; the
            // shortfall shows only in matchAmount.
            item.setMatchStatus(invoiceList.isEmpty() ? "0" : "1");
            // An amount of -50 with 20 still unmatched gives a matched amount of 30.
            item.setMatchAmount(item.getAmount().abs().subtract(unmatched));
            item.setInvoiceList(invoiceList);
        }
    }

    private MatchInvoiceDTO toMatchInvoice(DynamicObject invoice, DynamicObject line, BigDecimal taken, BigDecimal taxRate) {
        MatchInvoiceDTO matchInvoice = new MatchInvoiceDTO();
        matchInvoice.setInvoiceid(invoice.getLong("id"));
        matchInvoice.setInvoicecode(invoice.getString("invoicecode"));
        matchInvoice.setInvoiceno(invoice.getString("invoiceno"));
        matchInvoice.setItemid(line.getLong("id"));
        matchInvoice.setItemseq(line.getLong("seq"));
        matchInvoice.setItemAmount(taken);
        // The rate is used as given; 30 taken at 0.13 gives 3.90.
        matchInvoice.setItemTax(taken.multiply(taxRate).setScale(2, RoundingMode.HALF_UP));
        BigDecimal unitPrice = line.getBigDecimal("unitprice");
        // A zero or null unit price gives 0 rather than dividing by zero; 30 taken at a price of
        // 7.5 gives 4.
        matchInvoice.setItemNum(BigDecimalUtil.compareZero(unitPrice) ? BigDecimal.ZERO : taken.divide(unitPrice, 16, RoundingMode.HALF_UP));
        return matchInvoice;
    }
}

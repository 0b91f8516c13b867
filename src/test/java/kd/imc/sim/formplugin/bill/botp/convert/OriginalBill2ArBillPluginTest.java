/*
 * Checks how Example.push turns original issuing bills into receivable bills. It covers the
 * amounts and tax on a pushed bill, and the local-currency totals of a foreign-currency bill
 * pushed after another. It also covers three refusals: a closed bill, a core bill number that
 * already has a receivable, and a tax rate that is not on file. Every test starts from data
 * freshly read from example/data.json, so edits a test makes to the stored records stay within
 * that test.
 */
package kd.imc.sim.formplugin.bill.botp.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.host.Example;
import kd.bos.servicehelper.DataStore;

class OriginalBill2ArBillPluginTest {

    @BeforeEach
    void load() throws Exception {
        // Reloading before every test undoes record edits such as the closed flag and the emptied
        // tax-rate table; the path is resolved against the working directory.
        DataStore.load(Files.readString(Path.of("example/data.json")));
    }

    /**
     * Compares with compareTo rather than equals so that scale is ignored: "90" matches a stored
     * 90.00, which BigDecimal.equals would reject. The field name serves as the failure message.
     */
    private static void assertAmount(String expected, DynamicObject record, String field) {
        assertEquals(0, new BigDecimal(expected).compareTo(record.getBigDecimal(field)), field);
    }

    @Test
    void pushNetsDiscountLine() throws Exception {
        // Bill 301 gives one receivable bill with a single entry, whose amount is the net 90 while
        // the discount of 11.30 sits in its own field.
        DynamicObject[] bills = Example.push(301L);
        assertEquals(1, bills.length);
        DynamicObject entry = bills[0].getDynamicObjectCollection("entry").get(0);
        assertEquals(1, bills[0].getDynamicObjectCollection("entry").size());
        assertAmount("90", entry, "e_amount");
        assertAmount("11.30", entry, "e_discountamount");
        assertAmount("90", bills[0], "amount");
        // The header tax is 90 × 0.13 = 11.70 (the last test shows bill 301 uses rate 0.13), and
        // the local receivable is 90 + 11.70 = 101.70.
        assertAmount("11.70", bills[0], "tax");
        assertAmount("11.70", bills[0], "taxlocamt");
        assertAmount("101.70", bills[0], "reclocalamt");
    }

    @Test
    void foreignCurrencyBillAfterAnotherKeepsItsOwnLocalTotals() throws Exception {
        // Bill 304 is pushed second, so it is index 1, and its figures are its own: 100 at a rate
        // of 7 gives 700 local, tax 91 is 13% of 700, and 700 + 91 = 791 local receivable, against
        // 100 + 13 = 113 in its own currency.
        DynamicObject bill = Example.push(301L, 304L)[1];
        assertAmount("100", bill, "amount");
        assertAmount("700", bill, "localamt");
        assertAmount("91", bill, "taxlocamt");
        assertAmount("791", bill, "reclocalamt");
        assertAmount("113", bill, "recamount");
    }

    @Test
    void refusesClosedBillKnownCoreNumberAndUnknownTaxRate() {
        // Marking the first stored bill closed makes pushing 301 fail with a message naming bill
        // KP-001 as closed.
        DataStore.records("sim_original_bill").get(0).set("closestatus", "1");
        assertEquals("单据KP-001已关闭，不能确认应收", assertThrows(KDBizException.class, () -> Example.push(301L)).getMessage());
        // Reopening is needed because the last case pushes 301 again and would otherwise get the
        // closed-bill message instead of the tax-rate one.
        DataStore.records("sim_original_bill").get(0).set("closestatus", "0");
        // Giving the fourth bill's first item core number XS-009 makes pushing 304 fail, naming
        // AR-001 as already made from that core number.
        DataStore.records("sim_original_bill").get(3).getDynamicObjectCollection("sim_original_bill_item").get(0).set("corebillno", "XS-009");
        assertEquals("核心单据号XS-009已生成应收单AR-001", assertThrows(KDBizException.class, () -> Example.push(304L)).getMessage());
        // With the tax-rate table emptied, rate 0.13 for bill 301 cannot be found.
        DataStore.records("bd_taxrate").clear();
        assertEquals("未查询到税率0.13", assertThrows(KDBizException.class, () -> Example.push(301L)).getMessage());
    }
}

/*
 * Checks the list actions of match bills, run through Example.list with an operation and the
 * selected bill ids. The actions covered are trace up and down, match, red flush and cancel match.
 * Each test reads the shown lines and the records written to DataStore.saved(), from data reloaded
 * before it.
 */
package kd.imc.sim.formplugin.bill.matchbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Example;
import kd.bos.servicehelper.DataStore;

class BillMatchDetailListPluginTest {

    @BeforeEach
    void load() throws Exception {
        DataStore.load(Files.readString(Path.of("example/data.json")));
    }

    @Test
    void trackupOpensSourceBillsOrTipsWhenNone() {
        // Match bill 401 traces up to source bill 302; once the relation table is emptied, only a
        // tip that no source bill was found is shown.
        assertTrue(Example.list("trackup", 401L).getShown().contains("form: list sim_original_bill_negativ MainNewTabPage where id in [302]"));
        DataStore.records("sim_matchbill_relation").clear();
        assertEquals(List.of("tip: 未找到源单"), Example.list("trackup", 401L).getShown());
    }

    @Test
    void matchWritesMatchedBlueLinesOntoMatchBill() {
        assertTrue(Example.list("match", 401L).getShown().contains("success: 执行完成：成功1条，失败0条"));
        DynamicObject bill = DataStore.saved().get(0);
        assertEquals("1", bill.getString("matchstatus"));
        DynamicObject line = bill.getDynamicObjectCollection("items").get(0);
        assertEquals(1011L, line.getLong("blueitemid"));
        assertEquals(0, line.getBigDecimal("amount").compareTo(new BigDecimal("60")));
    }

    @Test
    void matchRefusesBillsOfTwoOrgs() {
        // Bills 401 and 402 come from different accounting orgs, so the last shown line is a tip
        // saying so and nothing is saved.
        List<String> shown = Example.list("match", 401L, 402L).getShown();
        assertTrue(shown.get(shown.size() - 1).startsWith("tip: 当前操作数据来源于多个不同核算组织"));
        assertTrue(DataStore.saved().isEmpty());
    }

    @Test
    void redMakesTheDocumentOfItsInvoiceTypeAndTrackdownFindsIt() {
        // Each pair holds an invoice type and the entity the red action must create for it.
        String[][] kinds = {{"31", "sim_red_confirm_bill"}, {"004", "sim_red_info"}, {"026", "sim_invoice_wait"}};
        for (String[] kind : kinds) {
            DataStore.records("sim_match_bill").get(1).set("invoicetype", kind[0]);
            Example.list("red", 402L);
            // The red document is the second-to-last save, and the match bill, now at redstatus 1,
            // is the last.
            DynamicObject red = DataStore.saved().get(DataStore.saved().size() - 2);
            assertEquals(kind[1], red.getDataEntityType().getName());
            assertEquals(303L, red.getLong("originalbillid"));
            assertEquals("1", DataStore.saved().get(DataStore.saved().size() - 1).getString("redstatus"));
            // Resetting redstatus lets the next pass flush again; otherwise red only gives the
            // unmatched-or-already-flushed tip seen in redLeavesUnmatchedBillAlone.
            DataStore.records("sim_match_bill").get(1).set("redstatus", "0");
        }
        List<String> shown = Example.list("trackdown", 402L).getShown();
        assertTrue(shown.contains("form: list sim_vatinvoice MainNewTabPage where id in [103]"));
        // Trace down then opens four lists, one of them the list of invoice 103.
        assertEquals(4, shown.stream().filter(line -> line.startsWith("form: list")).count());
    }

    @Test
    void redLeavesUnmatchedBillAlone() {
        // Bill 401 is not matched, so red only shows the tip and saves nothing.
        assertTrue(Example.list("red", 401L).getShown().contains("tip: 所选单据均未匹配或已红冲"));
        assertTrue(DataStore.saved().isEmpty());
    }

    @Test
    void cancelMatchRefreshesList() {
        // Cancel match runs first and the list refresh follows, and the assertion holds that
        // order.
        assertEquals(List.of("operation: cancel_match", "operation: refresh"), Example.list("cancel_match", 401L).getShown());
    }
}

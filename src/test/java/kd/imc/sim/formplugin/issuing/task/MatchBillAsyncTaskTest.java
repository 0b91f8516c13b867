/*
 * Checks the asynchronous matching task on stored match-data records. The run helper reloads the
 * example data, can replace the first record's request JSON, executes the task and returns record
 * 201. The tests then read its response JSON under billDetail. The cases are full, part and no
 * match per item, a blue line not offered twice, and a buyer that matches nothing.
 */
package kd.imc.sim.formplugin.issuing.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

class MatchBillAsyncTaskTest {

    /**
     * Finds record 201 by id, not position, because after the task index 0 holds record 202, as
     * the first test asserts. A null request keeps the request loaded from data.json.
     */
    private static DynamicObject run(String request) throws Exception {
        DataStore.load(Files.readString(Path.of("example/data.json")));
        DynamicObject record = DataStore.records("sim_billmatch_data").get(0);
        if (request != null) {
            record.set("requestdata_tag", request);
        }
        // The task gets the shared request context and an empty parameter map.
        new MatchBillAsyncTask().execute(RequestContext.get(), new HashMap<>());
        return DataStore.records("sim_billmatch_data").stream().filter(r -> r.getLong("id") == 201).findFirst().get();
    }

    private static JSONArray details(DynamicObject record) {
        return JSON.parseObject(record.getString("responsedata_tag")).getJSONArray("billDetail");
    }

    @Test
    void matchesFullyPartlyAndNotAtAllAndLeavesMatchedRecordsAlone() throws Exception {
        DynamicObject record = run(null);
        // The record as a whole ends with status 2 and result 2, while its three items end with
        // results 1, 2 and 0 in that order.
        assertEquals("2", record.getString("matchstatus"));
        assertEquals("2", record.getString("matchresult"));
        JSONArray details = details(record);
        assertEquals("1", details.getJSONObject(0).getString("matchResult"));
        assertEquals("100.00", details.getJSONObject(0).getString("matchAmount"));
        // In the full match, quantity 10 at price 10 makes 100.00 with tax 13; all 10 remain, and
        // the red price equals the price.
        JSONObject full = details.getJSONObject(0).getJSONArray("invoiceDetail").getJSONObject(0);
        assertEquals("10", full.getString("redQuantity"));
        assertEquals("13", full.getString("matchTaxAmount"));
        assertEquals("10", full.getString("price"));
        assertEquals("10", full.getString("remainQuantity"));
        assertEquals("10", full.getString("redPrice"));
        assertEquals("2", details.getJSONObject(1).getString("matchResult"));
        // The part match takes 60.00 from two invoice lines, 40.00 + 20.00.
        assertEquals("60.00", details.getJSONObject(1).getString("matchAmount"));
        JSONArray invoices = details.getJSONObject(1).getJSONArray("invoiceDetail");
        assertEquals(2, invoices.size());
        assertEquals("40.00", invoices.getJSONObject(0).getString("matchAmount"));
        assertEquals("20.00", invoices.getJSONObject(1).getString("matchAmount"));
        assertEquals("0", details.getJSONObject(2).getString("matchResult"));
        // Record 202 was matched before the run and is left with no response.
        DynamicObject matchedBefore = DataStore.records("sim_billmatch_data").get(0);
        assertEquals(202, matchedBefore.getLong("id"));
        assertNull(matchedBefore.getString("responsedata_tag"));
    }

    @Test
    void blueLineTakenByOneItemIsNotOfferedAgain() throws Exception {
        // Two identical -30 items share goods and rate; the second still matches in full, 10.00 +
        // 20.00 = 30, the size of its amount.
        JSONArray details = details(run("{\"buyerTaxNo\":\"91110000TAXNO01\",\"items\":[{\"goodsName\":\"鼠标\",\"taxRate\":\"0.13\",\"amount\":-30},"
                + "{\"goodsName\":\"鼠标\",\"taxRate\":\"0.13\",\"amount\":-30}]}"));
        JSONArray second = details.getJSONObject(1).getJSONArray("invoiceDetail");
        assertEquals("10.00", second.getJSONObject(0).getString("matchAmount"));
        assertEquals("20.00", second.getJSONObject(1).getString("matchAmount"));
        assertEquals("1", details.getJSONObject(1).getString("matchResult"));
    }

    @Test
    void otherBuyerMatchesNothing() throws Exception {
        // A buyer tax number that matches nothing leaves the record at status 3 and result 0.
        DynamicObject record = run("{\"buyerTaxNo\":\"OTHER\",\"items\":[{\"goodsName\":\"笔记本\",\"taxRate\":\"0.13\",\"amount\":-10}]}");
        assertEquals("3", record.getString("matchstatus"));
        assertEquals("0", record.getString("matchresult"));
    }
}

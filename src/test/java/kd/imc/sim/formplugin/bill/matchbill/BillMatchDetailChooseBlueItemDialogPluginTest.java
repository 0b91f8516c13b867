package kd.imc.sim.formplugin.bill.matchbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.host.Example;
import kd.bos.servicehelper.DataStore;

class BillMatchDetailChooseBlueItemDialogPluginTest {

    @Test
    void showsOnlyLinesLeftAtThatRateAndReturnsTheSelectedOne() throws Exception {
        DataStore.load(Files.readString(Path.of("example/data.json")));
        List<String> shown = Example.choose(101L, "0.13", 1).getShown();
        // Each row line is a five-character "row: " prefix before the row's JSON; only each row's
        // itemfid is kept, in shown order.
        List<Long> rows = shown.stream().filter(line -> line.startsWith("row: "))
                .map(line -> JSON.parseObject(line.substring(5)).getLong("itemfid")).collect(Collectors.toList());
        assertEquals(List.of(1011L, 1012L), rows);
        // The returned line is the last one shown; substring(10) drops its "returned: " prefix.
        String returned = shown.get(shown.size() - 1);
        assertTrue(returned.startsWith("returned: "));
        JSONObject line = JSON.parseObject(returned.substring(10));
        assertEquals(1012L, line.getLong("oriitemid"));
        assertEquals(101L, line.getLong("oriinvoiceid"));
        assertEquals(0, line.getBigDecimal("itemremainredamount").compareTo(new BigDecimal("40")));
    }
}

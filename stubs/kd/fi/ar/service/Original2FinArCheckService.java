// Stand-in for the receivables application's check service, reached through
// DispatchServiceHelper: a core bill number already on a stored receivable bill fails the check.
package kd.fi.ar.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class Original2FinArCheckService {
    public Map<String, Object> checkSameCoreNoSalOutBill(Set<String> coreBillNos) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        for (DynamicObject bill : BusinessDataServiceHelper.load("ar_finarbill", "billno,entry.e_corebillno", null)) {
            for (DynamicObject row : bill.getDynamicObjectCollection("entry")) {
                if (coreBillNos.contains(row.getString("e_corebillno"))) {
                    result.put("success", false);
                    result.put("errMsg", String.format("核心单据号%s已生成应收单%s", row.getString("e_corebillno"), bill.getString("billno")));
                    return result;
                }
            }
        }
        return result;
    }
}

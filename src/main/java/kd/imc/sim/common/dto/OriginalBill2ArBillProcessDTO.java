/*
 * Holds state shared while a receivable bill is built from invoicing application bills: three
 * lookup maps keyed by Object and six running BigDecimal totals. The maps stay null until set. The
 * totals start at zero, so callers can add to them straight away. getCombineLocalAmount is the
 * only member that computes anything; all others are plain accessors.
 */
package kd.imc.sim.common.dto;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 开票申请单下推应收单过程数据: the source lookups and the running totals of the bill being built.
 */
public class OriginalBill2ArBillProcessDTO {
    /**
     * Each of the three maps is handed in whole by a setter and returned as the same reference,
     * not copied.
     */
    private Map<Object, DynamicObject> billPkMap;
    private Map<Object, DynamicObject> itemMap;
    private Map<Object, Object> deducateMap;
    /**
     * The six totals start at BigDecimal.ZERO, not null, so callers can add to them without a null
     * check. A setter given null breaks that for later adds.
     */
    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal tax = BigDecimal.ZERO;
    private BigDecimal ysAmount = BigDecimal.ZERO;
    private BigDecimal ysLocalAmount = BigDecimal.ZERO;
    /**
     * localAmount and localTax feed getCombineLocalAmount, so both must be non-null when it is
     * called.
     */
    private BigDecimal localAmount = BigDecimal.ZERO;
    private BigDecimal localTax = BigDecimal.ZERO;

    /**
     * 本位币价税合计: the local amount plus the local tax.
     */
    public BigDecimal getCombineLocalAmount() {
        // Adds the two local totals with no rounding; for example 100.00 plus 13.00 gives 113.00,
        // at the larger scale of the two.
        return localAmount.add(localTax);
    }

    public Map<Object, DynamicObject> getBillPkMap() {
        return billPkMap;
    }

    public void setBillPkMap(Map<Object, DynamicObject> billPkMap) {
        this.billPkMap = billPkMap;
    }

    public Map<Object, DynamicObject> getItemMap() {
        return itemMap;
    }

    public void setItemMap(Map<Object, DynamicObject> itemMap) {
        this.itemMap = itemMap;
    }

    public Map<Object, Object> getDeducateMap() {
        return deducateMap;
    }

    public void setDeducateMap(Map<Object, Object> deducateMap) {
        this.deducateMap = deducateMap;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public BigDecimal getYsAmount() {
        return ysAmount;
    }

    public void setYsAmount(BigDecimal ysAmount) {
        this.ysAmount = ysAmount;
    }

    public BigDecimal getYsLocalAmount() {
        return ysLocalAmount;
    }

    public void setYsLocalAmount(BigDecimal ysLocalAmount) {
        this.ysLocalAmount = ysLocalAmount;
    }

    public BigDecimal getLocalAmount() {
        return localAmount;
    }

    public void setLocalAmount(BigDecimal localAmount) {
        this.localAmount = localAmount;
    }

    public BigDecimal getLocalTax() {
        return localTax;
    }

    public void setLocalTax(BigDecimal localTax) {
        this.localTax = localTax;
    }
}

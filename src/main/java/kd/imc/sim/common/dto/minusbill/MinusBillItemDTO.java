/*
 * Carries one bill item into MinusBillMatchHelper.match, which writes its outcome back onto the
 * same object. Only items with a negative amount are matched.
 */
package kd.imc.sim.common.dto.minusbill;

import java.math.BigDecimal;
import java.util.List;

/**
 * 负数明细: one negative item; MinusBillMatchHelper sets its match status ("1" matched, "0" not), matched amount and blue lines.
 */
public class MinusBillItemDTO {
    private String goodsName;
    /**
     * Parsed with new BigDecimal, so it must be numeric. It is compared with a blue line's rate by
     * value, so "0.13" matches 0.130.
     */
    private String taxRate;
    /**
     * Null, zero or positive amounts are skipped by the matcher, leaving status, matchAmount and
     * invoiceList null.
     */
    private BigDecimal amount;
    private String matchStatus;
    /**
     * The absolute amount minus what stayed unmatched; an amount of -100 with 60 found gives 60.
     */
    private BigDecimal matchAmount;
    /**
     * Empty when the status is "0"; otherwise one entry per blue line drawn from.
     */
    private List<MatchInvoiceDTO> invoiceList;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getMatchStatus() {
        return matchStatus;
    }

    public void setMatchStatus(String matchStatus) {
        this.matchStatus = matchStatus;
    }

    public BigDecimal getMatchAmount() {
        return matchAmount;
    }

    public void setMatchAmount(BigDecimal matchAmount) {
        this.matchAmount = matchAmount;
    }

    public List<MatchInvoiceDTO> getInvoiceList() {
        return invoiceList;
    }

    public void setInvoiceList(List<MatchInvoiceDTO> invoiceList) {
        this.invoiceList = invoiceList;
    }
}

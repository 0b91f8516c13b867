/*
 * Records one blue invoice line that a negative item drew from.
 * MinusBillMatchHelper.toMatchInvoice fills it, and NegativeBillMatchTask copies it onto a match
 * bill's blue lines.
 */
package kd.imc.sim.common.dto.minusbill;

import java.math.BigDecimal;

/**
 * 匹配的蓝票明细: one blue invoice line that a negative item was matched against, with what was taken from it.
 */
public class MatchInvoiceDTO {
    private Long invoiceid;
    private String invoicecode;
    private String invoiceno;
    /**
     * itemid is the line's primary key; itemseq is its sequence number on the invoice.
     */
    private Long itemid;
    private Long itemseq;
    /**
     * The positive amount taken from this line, never more than what remained on it when matched.
     */
    private BigDecimal itemAmount;
    /**
     * The taken amount times the item's tax rate, rounded half up to 2 places.
     */
    private BigDecimal itemTax;
    /**
     * The taken amount divided by the line's unit price, to 16 places. It is zero when that price
     * is null or zero.
     */
    private BigDecimal itemNum;

    public Long getInvoiceid() {
        return invoiceid;
    }

    public void setInvoiceid(Long invoiceid) {
        this.invoiceid = invoiceid;
    }

    public String getInvoicecode() {
        return invoicecode;
    }

    public void setInvoicecode(String invoicecode) {
        this.invoicecode = invoicecode;
    }

    public String getInvoiceno() {
        return invoiceno;
    }

    public void setInvoiceno(String invoiceno) {
        this.invoiceno = invoiceno;
    }

    public Long getItemid() {
        return itemid;
    }

    public void setItemid(Long itemid) {
        this.itemid = itemid;
    }

    public Long getItemseq() {
        return itemseq;
    }

    public void setItemseq(Long itemseq) {
        this.itemseq = itemseq;
    }

    public BigDecimal getItemAmount() {
        return itemAmount;
    }

    public void setItemAmount(BigDecimal itemAmount) {
        this.itemAmount = itemAmount;
    }

    public BigDecimal getItemTax() {
        return itemTax;
    }

    public void setItemTax(BigDecimal itemTax) {
        this.itemTax = itemTax;
    }

    public BigDecimal getItemNum() {
        return itemNum;
    }

    public void setItemNum(BigDecimal itemNum) {
        this.itemNum = itemNum;
    }
}

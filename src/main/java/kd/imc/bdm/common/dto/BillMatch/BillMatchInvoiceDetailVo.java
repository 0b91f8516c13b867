/*
 * Carries, as text fields, one blue invoice line used for a bill item: which invoice and line it
 * is, the red quantity, the amount, tax and total matched from it, what remains on it afterwards,
 * and its prices. BillMatchDetailVo lists these under invoiceDetail. Every field is a String with
 * a plain getter and setter, so the filler decides number and date formats and nothing is checked.
 */
package kd.imc.bdm.common.dto.BillMatch;

/**
 * 蓝票匹配明细: one blue invoice line used for an item, with what remains on it.
 */
public class BillMatchInvoiceDetailVo {
    /**
     * Code and number together name the blue invoice; neither is checked for presence.
     */
    private String invoiceCode;
    private String invoiceNo;
    /**
     * A date as text; its pattern is whatever the filler used.
     */
    private String invoiceDate;
    private String invoiceType;
    /**
     * The line's sequence on the blue invoice, kept as a string.
     */
    private String originalSeq;
    private String redQuantity;
    /**
     * These three are the amount, tax and total drawn from this line for one item. They are
     * line-level counterparts of the totals on BillMatchDetailVo.
     */
    private String matchAmount;
    private String matchTaxAmount;
    private String matchTotalAmount;
    /**
     * These three are what stays on the blue line after this match. They are set apart from the
     * matched values and are not derived from them here.
     */
    private String remainAmount;
    private String remainQuantity;
    private String remainTaxAmount;
    /**
     * Both prices are strings with no scale fixed by this class.
     */
    private String price;
    private String redPrice;

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getOriginalSeq() {
        return originalSeq;
    }

    public void setOriginalSeq(String originalSeq) {
        this.originalSeq = originalSeq;
    }

    public String getRedQuantity() {
        return redQuantity;
    }

    public void setRedQuantity(String redQuantity) {
        this.redQuantity = redQuantity;
    }

    public String getMatchAmount() {
        return matchAmount;
    }

    public void setMatchAmount(String matchAmount) {
        this.matchAmount = matchAmount;
    }

    public String getMatchTaxAmount() {
        return matchTaxAmount;
    }

    public void setMatchTaxAmount(String matchTaxAmount) {
        this.matchTaxAmount = matchTaxAmount;
    }

    public String getMatchTotalAmount() {
        return matchTotalAmount;
    }

    public void setMatchTotalAmount(String matchTotalAmount) {
        this.matchTotalAmount = matchTotalAmount;
    }

    public String getRemainAmount() {
        return remainAmount;
    }

    public void setRemainAmount(String remainAmount) {
        this.remainAmount = remainAmount;
    }

    public String getRemainQuantity() {
        return remainQuantity;
    }

    public void setRemainQuantity(String remainQuantity) {
        this.remainQuantity = remainQuantity;
    }

    public String getRemainTaxAmount() {
        return remainTaxAmount;
    }

    public void setRemainTaxAmount(String remainTaxAmount) {
        this.remainTaxAmount = remainTaxAmount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRedPrice() {
        return redPrice;
    }

    public void setRedPrice(String redPrice) {
        this.redPrice = redPrice;
    }
}

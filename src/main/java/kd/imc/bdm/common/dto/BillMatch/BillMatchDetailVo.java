/*
 * Holds the match outcome of one bill item as text: the matched amount, tax and total, plus the
 * blue invoice lines that supplied them. BillMatchResultResponseVo carries a list of these as its
 * bill detail. It has only plain getters and setters, with no checks or conversions.
 */
package kd.imc.bdm.common.dto.BillMatch;

import java.util.List;

/**
 * 明细匹配结果: the outcome for one item of the bill ("0" none, "1" full, "2" partial).
 */
public class BillMatchDetailVo {
    private String matchResult;
    /**
     * The amounts are kept as strings, so whoever fills or reads them does any parsing, scale and
     * rounding.
     */
    private String matchAmount;
    private String matchTaxAmount;
    private String matchTotalAmount;
    /**
     * Stays null until set; every entry describes one blue invoice line drawn on for this item.
     */
    private List<BillMatchInvoiceDetailVo> invoiceDetail;

    public String getMatchResult() {
        return matchResult;
    }

    public void setMatchResult(String matchResult) {
        this.matchResult = matchResult;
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

    public List<BillMatchInvoiceDetailVo> getInvoiceDetail() {
        return invoiceDetail;
    }

    public void setInvoiceDetail(List<BillMatchInvoiceDetailVo> invoiceDetail) {
        this.invoiceDetail = invoiceDetail;
    }
}

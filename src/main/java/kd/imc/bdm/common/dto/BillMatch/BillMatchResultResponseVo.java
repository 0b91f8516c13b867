/*
 * Carries the match response for one bill as text: its bill number, the rule and name it was
 * matched under, status, result, time, and a detail entry per item. Plain getters and setters
 * only; nothing is derived or checked.
 */
package kd.imc.bdm.common.dto.BillMatch;

import java.util.List;

/**
 * 单据匹配结果: the response written back onto a sim_billmatch_data record.
 */
public class BillMatchResultResponseVo {
    private String billNo;
    /**
     * Rule and name are both stored as given; the class does not tie one to the other.
     */
    private String matchRule;
    private String matchName;
    /**
     * Status and result are separate fields, each set on its own.
     */
    private String matchStatus;
    private String matchResult;
    /**
     * A time as text, in whatever pattern the filler used.
     */
    private String matchTime;
    /**
     * Each BillMatchDetailVo here holds one item's outcome and its blue lines; the list is null
     * until set.
     */
    private List<BillMatchDetailVo> billDetail;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getMatchRule() {
        return matchRule;
    }

    public void setMatchRule(String matchRule) {
        this.matchRule = matchRule;
    }

    public String getMatchName() {
        return matchName;
    }

    public void setMatchName(String matchName) {
        this.matchName = matchName;
    }

    public String getMatchStatus() {
        return matchStatus;
    }

    public void setMatchStatus(String matchStatus) {
        this.matchStatus = matchStatus;
    }

    public String getMatchResult() {
        return matchResult;
    }

    public void setMatchResult(String matchResult) {
        this.matchResult = matchResult;
    }

    public String getMatchTime() {
        return matchTime;
    }

    public void setMatchTime(String matchTime) {
        this.matchTime = matchTime;
    }

    public List<BillMatchDetailVo> getBillDetail() {
        return billDetail;
    }

    public void setBillDetail(List<BillMatchDetailVo> billDetail) {
        this.billDetail = billDetail;
    }
}

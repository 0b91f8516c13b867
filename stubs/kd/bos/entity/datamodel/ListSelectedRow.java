// Stand-in for the host platform: a row the user selected in a list.
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private final Object primaryKeyValue;
    private final String billNo;
    private final Long mainOrgId;

    public ListSelectedRow(Object primaryKeyValue, String billNo, Long mainOrgId) {
        this.primaryKeyValue = primaryKeyValue;
        this.billNo = billNo;
        this.mainOrgId = mainOrgId;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getBillNo() {
        return billNo;
    }

    public Long getMainOrgId() {
        return mainOrgId;
    }
}

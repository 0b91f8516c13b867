package kd.imc.sim.common.dto.minusbill;

import java.util.List;

/**
 * 负数单据: the request to match a negative bill's items against the buyer's blue invoices.
 */
public class MinusBillDTO {
    private String buyerTaxNo;
    private List<MinusBillItemDTO> items;

    public String getBuyerTaxNo() {
        return buyerTaxNo;
    }

    public void setBuyerTaxNo(String buyerTaxNo) {
        this.buyerTaxNo = buyerTaxNo;
    }

    public List<MinusBillItemDTO> getItems() {
        return items;
    }

    public void setItems(List<MinusBillItemDTO> items) {
        this.items = items;
    }
}

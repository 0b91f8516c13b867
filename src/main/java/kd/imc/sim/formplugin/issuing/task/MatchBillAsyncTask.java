/*
 * Runs as a scheduled job that takes each sim_billmatch_data record whose matchStatus is "0" and
 * parses its requestdata_tag JSON into a MinusBillDTO. It then has MinusBillMatchHelper match that
 * DTO against blue invoices, and writes the outcome back onto the same record. Matched items are
 * turned into a BillMatchResultResponseVo, with each invoice line enriched from sim_vatinvoice and
 * priced by calculateRedPrice. A distributed lock keeps runs from overlapping, and each record is
 * saved before the next is handled.
 */
package kd.imc.sim.formplugin.issuing.task;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.dto.BillMatch.BillMatchDetailVo;
import kd.imc.bdm.common.dto.BillMatch.BillMatchInvoiceDetailVo;
import kd.imc.bdm.common.dto.BillMatch.BillMatchResultResponseVo;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.common.dto.minusbill.MatchInvoiceDTO;
import kd.imc.sim.common.dto.minusbill.MinusBillDTO;
import kd.imc.sim.common.dto.minusbill.MinusBillItemDTO;
import kd.imc.sim.formplugin.match.MinusBillMatchHelper;

public class MatchBillAsyncTask extends AbstractTask {
    @Override
    public void execute(RequestContext ctx, Map<String, Object> params) throws KDException {
        // The lock is named after this class, so every run of the task contends for one lock;
        // try-with-resources closes it when the run ends or throws.
        try (DLock lock = DLock.create(MatchBillAsyncTask.class.getName())) {
            // If the lock is not obtained within 1000 ms, this run returns at once without loading
            // or changing any record.
            if (!lock.tryLock(1000)) {
                return;
            }
            //查询单据号未匹配的
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("sim_billmatch_data", PropertieUtil.getAllPropertiesSplitByComma("sim_billmatch_data"),
                    new QFilter("matchStatus", "=", "0").toArray());
            MinusBillMatchHelper minusBillMatchHelper = new MinusBillMatchHelper();
            for (DynamicObject dynamicObject : dynamicObjects) {
                // match changes this DTO in place; the loop below reads the status, amounts and
                // invoice list it set on each item.
                MinusBillDTO minusBillDTO = JSON.parseObject(dynamicObject.getString("requestdata_tag"), MinusBillDTO.class);
                //匹配蓝票信息
                minusBillMatchHelper.match(minusBillDTO);

                //响应内容
                BillMatchResultResponseVo billMatchResponseVo = new BillMatchResultResponseVo();
                billMatchResponseVo.setBillNo(dynamicObject.getString("billno"));
                billMatchResponseVo.setMatchRule(dynamicObject.getString("matchRule"));
                billMatchResponseVo.setMatchName(dynamicObject.getString("matchName"));

                // isMatch turns true once any item has status "1", and isAllMatch turns false once
                // any item has status "0". An item with any other status changes neither flag and
                // adds a detail entry with no result set.
                boolean isMatch = false; //是否有部分匹配
                boolean isAllMatch = true; //是否全匹配
                //明细信息
                List<BillMatchDetailVo> billMatchDetailVoList = Lists.newArrayListWithCapacity(0);
                //检查蓝票匹配情况
                for (MinusBillItemDTO minusBillDTOItem : minusBillDTO.getItems()) {
                    //蓝票明细匹配信息
                    BillMatchDetailVo billMatchDetailVo = new BillMatchDetailVo();
                    if ("0".equals(minusBillDTOItem.getMatchStatus())) { //未匹配
                        isAllMatch = false;
                        billMatchDetailVo.setMatchResult("0");
                    } else if ("1".equals(minusBillDTOItem.getMatchStatus())) { //匹配
                        isMatch = true;
                        BigDecimal matchAmount = minusBillDTOItem.getMatchAmount();
                        // Tax is the matched amount times the rate parsed from its string, rounded
                        // half up to cents: 100.00 at "0.13" gives 13.00 and a total of 113.00. A
                        // null or non-numeric rate throws and ends the run.
                        BigDecimal matchTaxAmount = matchAmount.multiply(BigDecimal.valueOf(Double.parseDouble(minusBillDTOItem.getTaxRate()))).setScale(2, RoundingMode.HALF_UP);
                        BigDecimal matchTotalAmount = matchAmount.add(matchTaxAmount).setScale(2, RoundingMode.HALF_UP);
                        // The item amount is taken as absolute because the red line is negative.
                        // compareTo ignores scale, so a matched 100.0 against -100.00 gives full
                        // match "1", while 60.00 against it gives partial "2".
                        BigDecimal amount = minusBillDTOItem.getAmount().abs();
                        //部分匹配跟全匹配以金额为基准比较
                        billMatchDetailVo.setMatchResult(matchAmount.compareTo(amount) == 0 ? "1" : "2");

                        billMatchDetailVo.setMatchAmount(matchAmount.toString());
                        billMatchDetailVo.setMatchTaxAmount(matchTaxAmount.toString());
                        billMatchDetailVo.setMatchTotalAmount(matchTotalAmount.toString());

                        //蓝票信息
                        List<BillMatchInvoiceDetailVo> billMatchList = Lists.newArrayListWithCapacity(0);
                        //每笔蓝票信息
                        for (MatchInvoiceDTO matchInvoiceDTO : minusBillDTOItem.getInvoiceList()) {
                            BillMatchInvoiceDetailVo billMatch = new BillMatchInvoiceDetailVo();
                            billMatch.setInvoiceCode(matchInvoiceDTO.getInvoicecode());
                            billMatch.setInvoiceNo(matchInvoiceDTO.getInvoiceno());
                            billMatch.setOriginalSeq(matchInvoiceDTO.getItemseq().toString());
                            billMatch.setRedQuantity(matchInvoiceDTO.getItemNum().stripTrailingZeros().toPlainString());
                            billMatch.setMatchAmount(matchInvoiceDTO.getItemAmount().toString());
                            billMatch.setMatchTaxAmount(matchInvoiceDTO.getItemTax().stripTrailingZeros().toPlainString());
                            // The line total is rebuilt from amount plus tax, rounded half up to
                            // two places, rather than read from the DTO.
                            billMatch.setMatchTotalAmount(matchInvoiceDTO.getItemAmount().add(matchInvoiceDTO.getItemTax()).setScale(2, RoundingMode.HALF_UP).toString());

                            long invoiceId = matchInvoiceDTO.getInvoiceid();//发票主表id
                            //查询发票信息
                            DynamicObject invoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                                    PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true),
                                    new QFilter("id", "=", invoiceId).toArray());
                            // With no invoice found, the entry keeps only the matched figures and
                            // has no date, type or remaining values.
                            if (invoice == null) {
                                billMatchList.add(billMatch);
                                continue;
                            }
                            billMatch.setInvoiceDate(DateUtils.format(invoice.getDate("issuetime"), "yyyy-MM-dd HH:mm:ss"));
                            billMatch.setInvoiceType(invoice.getString("invoicetype"));
                            DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
                            if (items.size() == 0) {
                                billMatchList.add(billMatch);
                                continue;
                            }
                            //获取每笔发票剩余可开红票情况
                            for (DynamicObject item : items) {
                                // Keys are compared as strings. The remaining figures are filled
                                // only from the invoice item whose primary key equals the matched
                                // item id, and stay unset if none does.
                                if (item.getPkValue().toString().equals(matchInvoiceDTO.getItemid().toString())) {
                                    billMatch.setRemainAmount(item.getBigDecimal("itemremainredamount").setScale(2, RoundingMode.HALF_UP).toString());
                                    billMatch.setRemainQuantity(BigDecimalUtil.formatNumOrUnitPrice(item.getBigDecimal("itemremainrednum"), 16).stripTrailingZeros().toPlainString());
                                    billMatch.setRemainTaxAmount(item.getBigDecimal("itemremainredtax").setScale(2, RoundingMode.HALF_UP).toString());
                                    billMatch.setPrice(item.getBigDecimal("unitprice").stripTrailingZeros().toPlainString());
                                    billMatch.setRedPrice(calculateRedPrice(item.getBigDecimal("amount"),
                                            item.getBigDecimal("unitprice"), item.getBigDecimal("itemremainredamount"), item.getBigDecimal("itemremainrednum")).stripTrailingZeros().toPlainString()); //负数票单价
                                }
                            }
                            billMatchList.add(billMatch);
                        }
                        billMatchDetailVo.setInvoiceDetail(billMatchList);
                    }
                    billMatchDetailVoList.add(billMatchDetailVo);
                }

                // An empty item list leaves isMatch false, so the bill is reported with status "3"
                // and result "0". Any matched item gives status "2", with result "1" only if no
                // item stayed at "0".
                if (isMatch) {
                    if (isAllMatch) {
                        billMatchResponseVo.setMatchStatus("2");
                        billMatchResponseVo.setMatchResult("1"); //全匹配
                    } else {
                        billMatchResponseVo.setMatchStatus("2");
                        billMatchResponseVo.setMatchResult("2");//部分匹配
                    }
                } else {
                    billMatchResponseVo.setMatchStatus("3");
                    billMatchResponseVo.setMatchResult("0"); //未匹配
                }
                billMatchResponseVo.setMatchTime(DateUtils.format(new Date(), "yyyyMMddHHmmss"));
                billMatchResponseVo.setBillDetail(billMatchDetailVoList);
                dynamicObject.set("responsedata_tag", SerializationUtils.toJsonString(billMatchResponseVo));
                dynamicObject.set("matchstatus", billMatchResponseVo.getMatchStatus());
                dynamicObject.set("matchresult", billMatchResponseVo.getMatchResult());
                dynamicObject.set("matchtime", billMatchResponseVo.getMatchTime());
                // Each record is saved on its own, so an exception on a later record leaves the
                // earlier ones already saved.
                ImcSaveServiceHelper.save(dynamicObject);
            }
        }
    }

    /**
     * 计算负票单价
     *
     * @param originAmount       蓝票金额
     * @param originPrice        蓝票单价
     * @param remainRedAmount    蓝票剩余可红冲金额
     * @param remainRedNum       蓝票剩余可红冲数量
     */
    private BigDecimal calculateRedPrice(BigDecimal originAmount, BigDecimal originPrice, BigDecimal remainRedAmount, BigDecimal remainRedNum) {
        // Returns zero when BigDecimalUtil.compareZero holds for any of the four inputs, before
        // any division is tried.
        if (BigDecimalUtil.compareZero(originAmount)
                || BigDecimalUtil.compareZero(remainRedAmount)
                || BigDecimalUtil.compareZero(remainRedNum)
                || BigDecimalUtil.compareZero(originPrice)) {
            return BigDecimal.ZERO;
        }
        // When the remaining reversible amount still equals the original amount, the original unit
        // price is reused, formatted to 16 places.
        if (originAmount.compareTo(remainRedAmount) == 0) {
            return BigDecimalUtil.formatNumOrUnitPrice(originPrice, 16);
        } else {
            // Otherwise the price is remaining amount over remaining quantity at 16 decimal
            // places, half up: 50 left on 3 units gives 16.6666666666666667.
            return BigDecimalUtil.formatNumOrUnitPrice(remainRedAmount.divide(remainRedNum, 16, RoundingMode.HALF_UP), 16);
        }
    }
}

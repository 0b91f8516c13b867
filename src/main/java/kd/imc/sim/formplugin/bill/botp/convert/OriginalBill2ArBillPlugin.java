/*
 * Turns invoice-request bills (sim_original_bill) into receivable bills during a push-down
 * conversion, filling the receivable's header and entry amounts from the source rows. The
 * framework first calls afterBuildQueryParemeter to add the source fields that later steps read.
 * It then calls beforeBuildRowCondition, which rejects closed bills and runs a remote
 * core-bill-number check, and finally afterConvert. afterConvert calls fillSourceMap once to load
 * the full source bills and build lookup maps, then calls dealDiscountData and then dealIssuedData
 * for each target entry. A shared OriginalBill2ArBillProcessDTO holds those maps plus running
 * totals that are written to each bill header and then reset through clearAmount.
 */
package kd.imc.sim.formplugin.bill.botp.convert;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.imc.bdm.common.helper.CurrencyHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.sim.common.dto.OriginalBill2ArBillProcessDTO;

/**
 * @Description 开票通知单生成应收单
 */
public class OriginalBill2ArBillPlugin extends AbstractConvertPlugIn {

    /**
     * Logs failures of the remote check, a JSON dump of each converted bill and the elapsed
     * conversion time.
     */
    private static final Log LOGGER = LogFactory.getLog(OriginalBill2ArBillPlugin.class);

    /**
     * Adds source fields to the conversion query so afterConvert can read them through
     * e.getFldProperties(); the lookups there use these same names, so renaming a field here needs
     * the matching srcfldPro.get call changed too.
     */
    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        //汇率
        e.addSrcField("exrate");
        e.addSrcField("exchangedate");
        e.addSrcField("quotation");
        e.addSrcField("exratetable");

        // fromcurr and tocurr are queried here, but afterConvert reads the currency from the fully
        // loaded bill in billPkMap.
        e.addSrcField("fromcurr");
        e.addSrcField("tocurr");
        e.addSrcField("billdate");
        e.addSrcField("billno");
        e.addSrcField("closestatus");
        e.addSrcField("producttype");
        //数量
        e.addSrcField("num");
        //税率
        e.addSrcField("taxrate");
        //外币价税合计
        e.addSrcField("foreigntotalamount");
        // totalamount and invoiceamount feed the header's local amounts; fromtaxamount and the two
        // ids below are what ties each target row back to its source bill and item.
        e.addSrcField("fromtaxamount");
        e.addSrcField("totalamount");
        e.addSrcField("invoiceamount");
        //含税标志
        e.addSrcField("hsbz");
        //买方属性
        e.addSrcField("buyerproperty");
        // 主单id
        e.addSrcField("id");
        // 明细主键id
        e.addSrcField("sim_original_bill_item.id");
    }

    @Override
    public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
        // Runs before the target rows are built, so a failure here stops the whole push before
        // anything is converted.
        super.beforeBuildRowCondition(e);
        List<ListSelectedRow> selectedRows = e.getSelectedRows();
        // Loads only the fields needed for the checks, for the distinct primary keys of the
        // selected list rows.
        DynamicObject[] bills = BusinessDataServiceHelper.load("sim_original_bill",
                "sim_original_bill_item.corebillno,closestatus,billno",
                new QFilter("id", "in", selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).distinct().toArray()).toArray());
        // Core bill numbers from every item of every selected bill; blanks are skipped and the set
        // drops duplicates, so the remote service sees each number once.
        HashSet<String> billNos = new HashSet<>();
        for (DynamicObject bill : bills) {
            DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
            for (DynamicObject item : items) {
                String coreBillNo = item.getString("corebillno");
                if (StringUtils.isNotBlank(coreBillNo)) {
                    billNos.add(coreBillNo);
                }
            }
            // A closed bill ("1") aborts the push with a message naming its billno; bills after it
            // in the array are not examined.
            if ("1".equals(bill.getString("closestatus"))) {
                throw new KDBizException(String.format(ResManager.loadKDString("单据%s已关闭，不能确认应收", "OriginalBill2ArBillPlugin_0",
                        "imc-sim-formplugin", new Object[0]), bill.getString("billno")));
            }
        }

        // The remote service is called only when at least one core number was found; a null result
        // counts as a pass, and success=false turns errMsg into the user-facing error.
        try {
            if (billNos.size() > 0) {
                Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("fi", "ar",
                        "Original2FinArCheckService", "checkSameCoreNoSalOutBill", new Object[]{billNos});
                if (null != result && !(Boolean) result.get("success")) {
                    throw new KDBizException(String.valueOf(result.get("errMsg")));
                }
            }
        } catch (KDBizException ke) {
            // Business errors, including the one built from errMsg just above, are rethrown
            // unchanged so their message is kept; any other failure is logged and wrapped in the
            // "下推异常" message.
            throw ke;
        } catch (Exception ex) {
            LOGGER.info(String.format("Original2FinArCheckServiceException:%s", ex.getMessage()), ex);
            throw new KDBizException(String.format(ResManager.loadKDString("下推异常%s", "OriginalBill2ArBillPlugin_3",
                    "imc-sim-formplugin", new Object[0]), ex.getMessage()));
        }
    }


    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        // Start time for the duration logged after each bill.
        long startTime = System.currentTimeMillis();
        //目标单主实体编号
        String tgtName = getTgtMainType().getName();
        // Target header entities, one per receivable bill being built.
        ExtendedDataEntity[] extendedDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey(tgtName);
        //源字段与源字段属性映射
        Map<String, DynamicProperty> srcfldPro = e.getFldProperties();
        //源单主实体编号
        String srcBillName = this.getSrcMainType().getName();

        // Must run before the loops: it supplies billPkMap, itemMap and deducateMap, which
        // dealDiscountData and dealIssuedData look up for every row.
        OriginalBill2ArBillProcessDTO process = fillSourceMap(extendedDataEntities, srcfldPro, srcBillName);
        Map<Object, DynamicObject> billPkMap = process.getBillPkMap();

        ExtendedDataEntitySet targetExtDataEntitySet = e.getTargetExtDataEntitySet();
        // Flat array of all target entry rows across all bills; itemEntitySeq walks it alongside
        // the nested loop, so arBillItems[itemEntitySeq] is taken as the i-th row of the current
        // bill's "entry" collection, in bill-then-row order.
        ExtendedDataEntity[] arBillItems = targetExtDataEntitySet.FindByEntityKey("entry");
        int itemEntitySeq = 0;

        //税率
        DynamicObject[] taxRates = BusinessDataServiceHelper.load("bd_taxrate", "taxrate", null);
        HashMap<String, DynamicObject> taxRateMap = new HashMap<>();
        for (DynamicObject obj : taxRates) {
            BigDecimal taxRate = obj.getBigDecimal("taxrate");
            if (null != taxRate) {
                taxRateMap.put(obj.getBigDecimal("taxrate").stripTrailingZeros().toPlainString(), obj);
            }
        }
        for (ExtendedDataEntity entity : extendedDataEntities) {
            DynamicObject dataEntity = entity.getDataEntity();
            List<DynamicObject> sourceBillRows = (List<DynamicObject>) entity.getValue("ConvertSource");
            // Header-level values are taken from the first source row only.
            DynamicObject sourceRow = sourceBillRows.get(0);

            dealExrate(srcfldPro, dataEntity, sourceRow);
            // bizdate is filled only when the mapping left it empty, using the start of the source
            // billdate's day.
            if (null == dataEntity.get("bizdate")) {
                dataEntity.set("bizdate", DateUtils.getDayStart((Date) srcfldPro.get("billdate").getValue(sourceRow)));
            }
            Object invoiceAmount = srcfldPro.get("invoiceamount").getValue(sourceRow);
            Object totalAmount = srcfldPro.get("totalamount").getValue(sourceRow);
            // localamt, reclocalamt, invoicedamt and invoicedlocalamt set here are replaced by the
            // entry totals after the row loop; isincludetax and ispricetotal keep these values.
            dataEntity.set("localamt", invoiceAmount);
            dataEntity.set("reclocalamt", totalAmount);
            //含税标志
            Object hsbz = srcfldPro.get("hsbz").getValue(sourceRow);
            // Only the string "1" means tax-inclusive; any other value, including null, gives
            // false.
            dataEntity.set("isincludetax", "1".equals(hsbz));

            //外币价税合计
            Object foreignTotalAmount = srcfldPro.get("foreigntotalamount").getValue(sourceRow);
            dataEntity.set("invoicedamt", foreignTotalAmount);
            dataEntity.set("invoicedlocalamt", totalAmount);
            dataEntity.set("ispricetotal", Boolean.TRUE);

            DynamicObjectCollection items = (DynamicObjectCollection) dataEntity.get("entry");
            int arItemsLength = items.size();

            BigDecimal arBillTotalRecAmount = BigDecimal.ZERO;
            BigDecimal arBillTotalLocRecAmount = BigDecimal.ZERO;

            for (int i = 0; i < arItemsLength; i++) {
                // Advances the shared cursor into arBillItems; it is not reset per bill.
                ExtendedDataEntity itemConstruct = arBillItems[itemEntitySeq];
                itemEntitySeq++;
                DynamicObject tgtEntryRow = itemConstruct.getDataEntity();

                DynamicObject source = (DynamicObject) ((List) itemConstruct.getValue("ConvertSource")).get(0);
                //数量
                Object num = srcfldPro.get("num").getValue(source);
                tgtEntryRow.set("e_quantity", num);
                tgtEntryRow.set("e_invoicedqty", num);

                //税率
                String taxRate = (String) srcfldPro.get("taxrate").getValue(source);
                // The source rate is a fraction string: "0.13" × 100 = 13.00, key "13", which
                // matches the map built above; a missing match aborts with the source rate in the
                // message, and a non-numeric string makes the BigDecimal constructor throw.
                BigDecimal percentTaxRate = new BigDecimal(taxRate).multiply(new BigDecimal("100"));
                String key = percentTaxRate.stripTrailingZeros().toPlainString();
                DynamicObject dynamicObject = taxRateMap.get(key);
                if (null == dynamicObject) {
                    throw new KDBizException(String.format(ResManager.loadKDString("未查询到税率%s", "OriginalBill2ArBillPlugin_4",
                            "imc-sim-formplugin", new Object[0]), taxRate));
                }
                tgtEntryRow.set("taxrateid", dynamicObject);
                tgtEntryRow.set("e_taxrate", dynamicObject.get("taxrate"));

                // Order matters: dealDiscountData sets e_amount, e_tax, e_recamount and the local
                // amounts that are totalled just below, and dealIssuedData then adds the issued
                // amounts onto the e_issueinv* fields.
                dealDiscountData(srcfldPro, process, billPkMap, hsbz, tgtEntryRow, source);
                dealIssuedData(srcfldPro, process, billPkMap, hsbz, tgtEntryRow, source);

                // Running totals kept in the process object and written to the header after the
                // loop.
                process.setAmount(process.getAmount().add(tgtEntryRow.getBigDecimal("e_amount")));
                process.setTax(process.getTax().add(tgtEntryRow.getBigDecimal("e_tax")));
                process.setYsAmount(process.getYsAmount().add(tgtEntryRow.getBigDecimal("e_recamount")));
                process.setYsLocalAmount(process.getYsLocalAmount().add(tgtEntryRow.getBigDecimal("e_reclocalamt")));
                process.setLocalAmount(process.getLocalAmount().add(tgtEntryRow.getBigDecimal("e_localamt")));
                process.setLocalTax(process.getLocalTax().add(tgtEntryRow.getBigDecimal("e_taxlocalamt")));
                // Issued totals are plain locals, so they restart at zero for each bill.
                arBillTotalRecAmount = arBillTotalRecAmount.add(tgtEntryRow.getBigDecimal("e_issueinvrecamt"));
                arBillTotalLocRecAmount = arBillTotalLocRecAmount.add(tgtEntryRow.getBigDecimal("e_issueinvreclocalamt"));
            }
            //总金额累加
            dataEntity.set("invoicedamt", process.getYsAmount());
            dataEntity.set("invoicedlocalamt", process.getCombineLocalAmount());
            dataEntity.set("amount", process.getAmount());
            dataEntity.set("tax", process.getTax());
            dataEntity.set("recamount", process.getYsAmount());
            dataEntity.set("reclocalamt", process.getYsLocalAmount());
            dataEntity.set("localamt", process.getLocalAmount());
            dataEntity.set("taxlocamt", process.getLocalTax());
            dataEntity.set("issueinvrecamt", arBillTotalRecAmount);
            dataEntity.set("issueinvreclocalamt", arBillTotalLocRecAmount);
            // Resets the process totals before the next target bill is summed.
            clearAmount(process);
            LOGGER.info("OriginalBill2ArBill:" + SerializationUtils.toJsonString(dataEntity));
            long endTime = System.currentTimeMillis();
            LOGGER.info("ArBill2OriginalBillBotpTime:" + (endTime - startTime));
        }
    }


    /**
     * Adds the issued (already invoiced) amounts of the source item to the target row and, when
     * the item has a discount row, adds that row's issued amounts as well, so the target shows the
     * net issued figure of the pair. An item id missing from itemMap aborts the conversion.
     */
    private void dealIssuedData(Map<String, DynamicProperty> srcfldPro, OriginalBill2ArBillProcessDTO process,
                                Map<Object, DynamicObject> billPkMap, Object hsbz, DynamicObject tgtEntryRow, DynamicObject source) {
        //处理开票申请
        Object sourceEntryId = srcfldPro.get("sim_original_bill_item.id").getValue(source);
        Object sourceEntityId = srcfldPro.get("id").getValue(source);

        DynamicObject bill = billPkMap.get(sourceEntityId);
        DynamicObject fromCurr = bill.getDynamicObject("fromcurr");
        // Chooses which source issued fields addIssuedData reads for the transaction-currency
        // columns.
        boolean isFrom = CurrencyHelper.isFrom(fromCurr);

        Map<Object, DynamicObject> itemMap = process.getItemMap();
        Map<Object, Object> deducateMap = process.getDeducateMap();
        DynamicObject sourceItem = itemMap.get(sourceEntryId);
        if (null == sourceItem) {
            throw new KDBizException(String.format(ResManager.loadKDString("开票申请单明细id:%s未查到明细",
                    "OriginalBill2ArBillPlugin_1", "imc-sim-formplugin", new Object[0]), sourceEntryId));
        }
        addIssuedData(tgtEntryRow, sourceItem, isFrom);
        // A key mapped to null is skipped, as is a row with no discount row.
        if (deducateMap.containsKey(sourceEntryId)) {
            // 有折扣行时一并累加折扣行的已开票信息
            Object nextRowPk = deducateMap.get(sourceEntryId);
            if (null != nextRowPk) {
                DynamicObject nextRow = itemMap.get(nextRowPk);
                if (null == nextRow) {
                    throw new KDBizException(String.format(ResManager.loadKDString("开票申请单折扣行明细id:%s未查到明细",
                            "OriginalBill2ArBillPlugin_2", "imc-sim-formplugin", new Object[0]), sourceEntryId));
                }
                addIssuedData(tgtEntryRow, nextRow, isFrom);
            }
        }
    }

    /**
     * Adds one source item's issued figures onto the target row's running e_issueinv* values. When
     * isFrom is true, the transaction-currency columns take the from* issued fields; otherwise
     * they take the same local fields. The local columns always take issuedamount, issuedtax and
     * issuedtotaltaxamount. Example: product row 100/13/113 plus a discount row of -10/-1.3/-11.3
     * gives local totals 90/11.7/101.7.
     */
    private void addIssuedData(DynamicObject tgtEntryRow, DynamicObject oriItem, boolean isFrom) {
        if (isFrom) {
            tgtEntryRow.set("e_issueinvamt", tgtEntryRow.getBigDecimal("e_issueinvamt").add(oriItem.getBigDecimal("fromissuedamount")));
            tgtEntryRow.set("e_issueinvtax", tgtEntryRow.getBigDecimal("e_issueinvtax").add(oriItem.getBigDecimal("fromissuedtax")));
            tgtEntryRow.set("e_issueinvrecamt", tgtEntryRow.getBigDecimal("e_issueinvrecamt").add(oriItem.getBigDecimal("fromissuedtaxamount")));
        } else {
            tgtEntryRow.set("e_issueinvamt", tgtEntryRow.getBigDecimal("e_issueinvamt").add(oriItem.getBigDecimal("issuedamount")));
            tgtEntryRow.set("e_issueinvtax", tgtEntryRow.getBigDecimal("e_issueinvtax").add(oriItem.getBigDecimal("issuedtax")));
            tgtEntryRow.set("e_issueinvrecamt", tgtEntryRow.getBigDecimal("e_issueinvrecamt").add(oriItem.getBigDecimal("issuedtotaltaxamount")));
        }
        tgtEntryRow.set("e_issueinvlocalamt", tgtEntryRow.getBigDecimal("e_issueinvlocalamt").add(oriItem.getBigDecimal("issuedamount")));
        tgtEntryRow.set("e_issueinvlocaltax", tgtEntryRow.getBigDecimal("e_issueinvlocaltax").add(oriItem.getBigDecimal("issuedtax")));
        tgtEntryRow.set("e_issueinvreclocalamt", tgtEntryRow.getBigDecimal("e_issueinvreclocalamt").add(oriItem.getBigDecimal("issuedtotaltaxamount")));
    }

    /**
     * Sets the transaction-currency totals, amount, tax and the local receivable, local amount and
     * local tax totals back to zero between target bills.
     */
    private void clearAmount(OriginalBill2ArBillProcessDTO process) {
        //清空值
        process.setYsAmount(BigDecimal.ZERO);
        process.setAmount(BigDecimal.ZERO);
        process.setTax(BigDecimal.ZERO);
        process.setYsLocalAmount(BigDecimal.ZERO);
        process.setLocalAmount(BigDecimal.ZERO);
        process.setLocalTax(BigDecimal.ZERO);
    }

    /**
     * @param srcfldPro   源字段
     * @param process     源单明细与折扣行映射
     * @param billPkMap   id与源对象value
     * @param hsbz        含税标志
     * @param tgtEntryRow 目标单明细行
     * @param source      源单行
     */
    private void dealDiscountData(Map<String, DynamicProperty> srcfldPro,
                                  OriginalBill2ArBillProcessDTO process, Map<Object, DynamicObject> billPkMap, Object hsbz, DynamicObject tgtEntryRow, DynamicObject source) {
        // Fills one target entry's prices and amounts from its source product row (firstRow). When
        // a discount row follows that product row in the source, the method nets the discount into
        // the receivable amounts and fills the discount mode fields. Rows without a discount row
        // are marked "NULL".
        Object sourceEntityId = srcfldPro.get("id").getValue(source);
        Object sourceEntryId = srcfldPro.get("sim_original_bill_item.id").getValue(source);

        Object discountMode = tgtEntryRow.get("e_discountmode");
        DynamicObject firstRow = process.getItemMap().get(sourceEntryId);
        DynamicObject bill = billPkMap.get(sourceEntityId);
        DynamicObject fromCurr = bill.getDynamicObject("fromcurr");
        //先放置小数点数量
        int amtPrecision = 2;
        int pricePrecision = 8;
        if (null != fromCurr) {
            amtPrecision = fromCurr.getInt("amtprecision");
            pricePrecision = fromCurr.getInt("priceprecision");
        }

        //找下一行
        Object deducutedPk = process.getDeducateMap().get(sourceEntryId);
        DynamicObject nextRow = process.getItemMap().get(deducutedPk);
        // Branch the code marks as differing currency: transaction amounts come from the from*
        // fields rounded to amount precision, and local amounts come unrounded from taxamount and
        // amount. Example: fromtaxamount 113.004 → 113.00 and fromamount 100.004 → 100.00, so
        // e_tax = 13.00.
        if (CurrencyHelper.isFrom(fromCurr)) {
            //币别不相同
            //外币价税合计
            tgtEntryRow.set("e_recamount", firstRow.getBigDecimal("fromtaxamount").setScale(amtPrecision, RoundingMode.HALF_UP));
            tgtEntryRow.set("e_invoicedamt", tgtEntryRow.get("e_recamount"));
            tgtEntryRow.set("e_invoicedlocalamt", firstRow.getBigDecimal("taxamount"));
            tgtEntryRow.set("e_reclocalamt", tgtEntryRow.get("e_invoicedlocalamt"));
            tgtEntryRow.set("e_unitprice", firstRow.getBigDecimal("fromprice").setScale(pricePrecision, RoundingMode.HALF_UP));
            tgtEntryRow.set("e_taxunitprice", firstRow.getBigDecimal("fromtaxprice").setScale(pricePrecision, RoundingMode.HALF_UP));
            tgtEntryRow.set("e_amount", firstRow.getBigDecimal("fromamount").setScale(amtPrecision, RoundingMode.HALF_UP));
            tgtEntryRow.set("e_localamt", firstRow.getBigDecimal("amount"));
            tgtEntryRow.set("e_tax", tgtEntryRow.getBigDecimal("e_recamount").subtract(tgtEntryRow.getBigDecimal("e_amount")));
            tgtEntryRow.set("e_taxlocalamt", tgtEntryRow.getBigDecimal("e_reclocalamt").subtract(tgtEntryRow.getBigDecimal("e_localamt")));

            // Actual prices start equal to the list prices and are recomputed by dealRealPrice
            // only when a discount applies.
            tgtEntryRow.set("e_actunitprice", tgtEntryRow.get("e_unitprice"));
            tgtEntryRow.set("e_acttaxunitprice", tgtEntryRow.get("e_taxunitprice"));

        } else {
            //本币价税合计
            tgtEntryRow.set("e_recamount", firstRow.getBigDecimal("taxamount"));
            tgtEntryRow.set("e_reclocalamt", tgtEntryRow.get("e_recamount"));
            tgtEntryRow.set("e_invoicedamt", tgtEntryRow.get("e_recamount"));
            tgtEntryRow.set("e_invoicedlocalamt", tgtEntryRow.get("e_recamount"));
            tgtEntryRow.set("e_unitprice", firstRow.getBigDecimal("unitprice").setScale(pricePrecision, RoundingMode.HALF_UP));
            tgtEntryRow.set("e_taxunitprice", firstRow.getBigDecimal("taxunitprice").setScale(pricePrecision, RoundingMode.HALF_UP));
            tgtEntryRow.set("e_amount", firstRow.getBigDecimal("amount"));
            tgtEntryRow.set("e_localamt", tgtEntryRow.get("e_amount"));
            tgtEntryRow.set("e_tax", tgtEntryRow.getBigDecimal("e_recamount").subtract(tgtEntryRow.getBigDecimal("e_amount")));
            tgtEntryRow.set("e_taxlocalamt", tgtEntryRow.getBigDecimal("e_reclocalamt").subtract(tgtEntryRow.getBigDecimal("e_localamt")));

            tgtEntryRow.set("e_actunitprice", tgtEntryRow.get("e_unitprice"));
            tgtEntryRow.set("e_acttaxunitprice", tgtEntryRow.get("e_taxunitprice"));
        }
        //商品表体的处理
        if (null != nextRow && (!(StringUtils.isBlank(discountMode)) || !StringUtils.isBlank(process.getDeducateMap().get(sourceEntryId)))) {
            BigDecimal discountArAmount;
            BigDecimal discountRMBAmount;
            BigDecimal arAmount;
            BigDecimal rmbAmount;

            //折扣额
            if (CurrencyHelper.isFrom(fromCurr)) {
                discountArAmount = nextRow.getBigDecimal("fromtaxamount").abs();
                discountRMBAmount = nextRow.getBigDecimal("taxamount").abs();
                arAmount = firstRow.getBigDecimal("fromtaxamount").abs();
                rmbAmount = firstRow.getBigDecimal("taxamount").abs();
                tgtEntryRow.set("e_discountamount", discountArAmount);
                tgtEntryRow.set("e_discountlocalamt", discountRMBAmount);
            } else {
                discountArAmount = nextRow.getBigDecimal("taxamount").abs();
                discountRMBAmount = discountArAmount;
                arAmount = firstRow.getBigDecimal("taxamount").abs();
                rmbAmount = arAmount;
                tgtEntryRow.set("e_discountamount", discountArAmount);
                tgtEntryRow.set("e_discountlocalamt", discountArAmount);
            }
            // Example: product 113.00 with discount row -11.30 gives 113.00 - 11.30 = 101.70 as
            // the receivable amount.
            BigDecimal recAmount = arAmount.subtract(discountArAmount);
            //折后金额=正行的含税金额-折扣行的含税金额
            tgtEntryRow.set("e_recamount", recAmount.setScale(amtPrecision, RoundingMode.HALF_UP));
            tgtEntryRow.set("e_invoicedamt", tgtEntryRow.get("e_recamount"));

            // The local receivable amount is not rounded, unlike e_recamount.
            BigDecimal recRmbAmount = rmbAmount.subtract(discountRMBAmount);
            tgtEntryRow.set("e_reclocalamt", recRmbAmount);
            tgtEntryRow.set("e_invoicedlocalamt", recRmbAmount);
            BigDecimal num = tgtEntryRow.getBigDecimal("e_quantity");
            String taxRateStr = firstRow.getString("taxrate");


            BigDecimal amount = firstRow.getBigDecimal("amount");
            BigDecimal tax = firstRow.getBigDecimal("tax");
            BigDecimal fromAmount = firstRow.getBigDecimal("fromamount");
            BigDecimal fromTax = firstRow.getBigDecimal("fromtax");

            BigDecimal nextAmount = nextRow.getBigDecimal("amount");
            BigDecimal nextTax = nextRow.getBigDecimal("tax");
            BigDecimal nextFromAmount = nextRow.getBigDecimal("fromamount");
            BigDecimal nextFromTax = nextRow.getBigDecimal("fromtax");

            //正行-负行的不含税金额
            BigDecimal rowAmount = amount.add(nextAmount);
            //正行-负行的税额
            BigDecimal rowTax = tax.add(nextTax);
            //人民币
            tgtEntryRow.set("e_localamt", rowAmount);
            tgtEntryRow.set("e_taxlocalamt", rowTax);
            if (CurrencyHelper.isFrom(fromCurr)) {
                rowAmount = fromAmount.add(nextFromAmount);
                rowTax = fromTax.add(nextFromTax);
            }
            //外币情况，填写原币
            tgtEntryRow.set("e_amount", rowAmount);
            tgtEntryRow.set("e_tax", rowTax);
            // Both branches then derive the actual prices from the discounted receivable amount.
            if (!StringUtils.isBlank(discountMode)) {
                //有单据折扣模式，按折扣模式处理,否则整单折扣
                dealDiscountMode(hsbz, tgtEntryRow, discountMode, firstRow, amtPrecision, nextRow, discountArAmount);
                dealRealPrice(tgtEntryRow, amtPrecision, pricePrecision, recAmount, num, taxRateStr);
            } else {
                tgtEntryRow.set("e_discountmode", "TOTAL");
                tgtEntryRow.set("e_discountamount", discountArAmount);
                dealRealPrice(tgtEntryRow, amtPrecision, pricePrecision, recAmount, num, taxRateStr);
            }
        } else {
            //无折扣行
            tgtEntryRow.set("e_discountmode", "NULL");
        }
    }

    /**
     * Derives the after-discount prices from the discounted receivable amount. Example: recAmount
     * 101.70, num 2, rate "0.13": tax-inclusive price 50.85; 101.70 / 1.13 = 90.00, so the price
     * before tax is 45.00. A zero quantity makes the division throw ArithmeticException. The rate
     * string must be a fraction, not a percent.
     */
    private void dealRealPrice(DynamicObject tgtEntryRow, int amtPrecision, int pricePrecision, BigDecimal recAmount, BigDecimal num, String taxRateStr) {
        BigDecimal realTaxPrice = recAmount.divide(num, pricePrecision, RoundingMode.HALF_UP);
        BigDecimal recAmountExcludTax = recAmount.divide((BigDecimal.ONE.add(new BigDecimal(taxRateStr))), amtPrecision, RoundingMode.HALF_UP);
        BigDecimal realPrice = recAmountExcludTax.divide(num, pricePrecision, RoundingMode.HALF_UP);
        tgtEntryRow.set("e_actunitprice", realPrice);
        tgtEntryRow.set("e_acttaxunitprice", realTaxPrice);
    }

    /**
     * Sets the discount fields for the target row's own discount mode; any mode other than
     * PERCENT, PERUNIT or GIFT only sets e_discountamount.
     */
    private void dealDiscountMode(Object hsbz, DynamicObject tgtEntryRow, Object discountMode, DynamicObject firstRow, int amtPrecision, DynamicObject nextRow, BigDecimal discountArAmount) {
        String taxRateStr = firstRow.getString("taxrate");
        BigDecimal taxAmount = nextRow.getBigDecimal("taxamount").abs();
        BigDecimal firstAmount = firstRow.getBigDecimal("taxamount").abs();
        if ("PERCENT".equals(discountMode)) {
            //按折扣率折扣
            BigDecimal rate = taxAmount.divide(firstAmount, 4, RoundingMode.HALF_UP).multiply(new BigDecimal("100"));
            tgtEntryRow.set("e_discountrate", rate);
        }
        if ("PERUNIT".equals(discountMode)) {
            BigDecimal discountUnitRate;
            // Tax-inclusive: discount per unit, e.g. 11.30 / 2 = 5.65. Otherwise the per-unit
            // value is divided at 20 decimals and then by 1 + rate: 5.65 / 1.13 = 5.00.
            if ("1".equals(hsbz)) {
                discountUnitRate = (discountArAmount.divide(tgtEntryRow.getBigDecimal("e_quantity"), amtPrecision, RoundingMode.HALF_UP));
            } else {
                discountUnitRate = (discountArAmount.divide(tgtEntryRow.getBigDecimal("e_quantity"), 20, RoundingMode.HALF_UP));
                discountUnitRate = discountUnitRate.divide((BigDecimal.ONE.add(new BigDecimal(taxRateStr))), amtPrecision, RoundingMode.HALF_UP);
            }
            //按每单位折扣额折扣
            tgtEntryRow.set("e_discountrate", discountUnitRate);
        }
        if ("GIFT".equals(discountMode)) {
            //赠品
            tgtEntryRow.set("e_ispresent", Boolean.TRUE);
        }
        tgtEntryRow.set("e_discountamount", discountArAmount);
    }

    /**
     * Gathers the distinct source bill ids of all target bills, loads those bills in full using
     * the source entity metadata, and builds the three lookups stored in the returned process
     * object. billPkMap holds bills by primary key and itemMap holds items by primary key.
     * deducateMap maps each product row's key to the key of the discount row that follows it.
     */
    public OriginalBill2ArBillProcessDTO fillSourceMap(ExtendedDataEntity[] extendedDataEntities, Map<String, DynamicProperty> srcfldPro, String srcBillName) {
        OriginalBill2ArBillProcessDTO process = new OriginalBill2ArBillProcessDTO();
        HashSet<Object> sourceBillPks = new HashSet<>();
        for (ExtendedDataEntity entity : extendedDataEntities) {
            List<DynamicObject> sourceBillRows = (List<DynamicObject>) entity.getValue("ConvertSource");
            for (DynamicObject sourceBillRow : sourceBillRows) {
                sourceBillPks.add(srcfldPro.get("id").getValue(sourceBillRow));
            }
        }
        DynamicObject[] sourceBills = BusinessDataServiceHelper.load(sourceBillPks.toArray(new Object[0]),
                EntityMetadataCache.getDataEntityType(srcBillName));
        HashMap<Object, Object> deducateMap = new HashMap<>();
        HashMap<Object, DynamicObject> itemMap = new HashMap<>();
        HashMap<Object, DynamicObject> billPkMap = new HashMap<>();
        for (DynamicObject sourceBill : sourceBills) {
            billPkMap.put(sourceBill.getPkValue(), sourceBill);
            DynamicObjectCollection entry = sourceBill.getDynamicObjectCollection("sim_original_bill_item");
            for (int i = 0; i < entry.size(); i++) {
                //处理本行与上一行的对应关系
                DynamicObject item = entry.get(i);
                itemMap.put(item.getPkValue(), item);
                // rowtype "1" marks a discount row, which is paired with the row just before it; a
                // discount row in the first position makes entry.get(-1) throw.
                if ("1".equals(item.getString("rowtype"))) {
                    //若为折扣行，找到上未折扣前的商品行
                    Object lastRowPk = entry.get(i - 1).getPkValue();
                    deducateMap.put(lastRowPk, item.getPkValue());
                }
            }
        }
        process.setBillPkMap(billPkMap);
        process.setDeducateMap(deducateMap);
        process.setItemMap(itemMap);
        return process;
    }

    /**
     * Sets the target exchange rate only when BigDecimalUtil.compareZero holds for the current
     * value; the source exrate is used then, or 1 when compareZero also holds for it.
     */
    private void dealExrate(Map<String, DynamicProperty> srcfldPro, DynamicObject dataEntity, DynamicObject sourceRow) {
        //处理汇率
        BigDecimal exChangeRate = (BigDecimal) dataEntity.get("exchangerate");
        if (!BigDecimalUtil.compareZero(exChangeRate)) {
            return;
        }
        BigDecimal exRate = (BigDecimal) srcfldPro.get("exrate").getValue(sourceRow);
        if (BigDecimalUtil.compareZero(exRate)) {
            exRate = BigDecimal.ONE;
        }
        dataEntity.set("exchangerate", exRate);
    }

}

// Stand-in for the host platform: its push (conversion) engine. It collects the source fields
// the plug-in adds, runs beforeBuildRowCondition on the selected rows, builds one target bill per
// source bill and one target entry per source entry row the rule's row filter lets through, each
// with its ConvertSource rows, runs afterConvert and returns the bills. No field mapping is done.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PushEngine {
    public static DynamicObject[] push(AbstractConvertPlugIn plugin, String source, String sourceEntry, String target,
                                       String targetEntry, QFilter rowFilter, List<ListSelectedRow> selectedRows) {
        MainEntityType srcType = EntityMetadataCache.getDataEntityType(source);
        plugin.initialize(srcType, EntityMetadataCache.getDataEntityType(target));
        AfterBuildQueryParemeterEventArgs query = new AfterBuildQueryParemeterEventArgs();
        plugin.afterBuildQueryParemeter(query);
        plugin.beforeBuildRowCondition(new BeforeBuildRowConditionEventArgs(selectedRows));

        Map<String, DynamicProperty> fields = new HashMap<>();
        query.getSrcFields().forEach(field -> fields.put(field, new DynamicProperty(field)));
        ExtendedDataEntitySet targets = new ExtendedDataEntitySet();
        List<DynamicObject> bills = new ArrayList<>();
        Object[] pks = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).distinct().toArray();
        for (DynamicObject sourceBill : BusinessDataServiceHelper.load(pks, srcType)) {
            DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(target);
            List<DynamicObject> billRows = new ArrayList<>();
            for (DynamicObject item : sourceBill.getDynamicObjectCollection(sourceEntry)) {
                if (!rowFilter.matches(item)) {
                    continue;
                }
                DynamicObject row = new DynamicObject(srcType);
                for (String field : fields.keySet()) {
                    row.set(field, field.startsWith(sourceEntry + ".") ? item.get(field.substring(sourceEntry.length() + 1))
                            : sourceBill.containsKey(field) ? sourceBill.get(field) : item.get(field));
                }
                billRows.add(row);
                DynamicObject entry = BusinessDataServiceHelper.newDynamicObject(targetEntry);
                bill.getDynamicObjectCollection(targetEntry).add(entry);
                targets.add(targetEntry, new ExtendedDataEntity(entry, List.of(row)));
            }
            if (!billRows.isEmpty()) {
                targets.add(target, new ExtendedDataEntity(bill, billRows));
                bills.add(bill);
            }
        }
        plugin.afterConvert(new AfterConvertEventArgs(targets, fields));
        return bills.toArray(new DynamicObject[0]);
    }
}

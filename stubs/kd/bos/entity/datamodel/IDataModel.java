// Stand-in for the host platform: the data model of a form, with its entry rows.
package kd.bos.entity.datamodel;

public interface IDataModel {
    void deleteEntryData(String entryKey);

    int createNewEntryRow(String entryKey);

    void setValue(String key, Object value, int row);

    Object getValue(String key, int row);
}

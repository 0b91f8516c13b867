// Stand-in for the host platform: fired with the selected rows before a conversion reads them.
package kd.bos.entity.botp.plugin.args;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;

public class BeforeBuildRowConditionEventArgs {
    private final List<ListSelectedRow> selectedRows;

    public BeforeBuildRowConditionEventArgs(List<ListSelectedRow> selectedRows) {
        this.selectedRows = selectedRows;
    }

    public List<ListSelectedRow> getSelectedRows() {
        return selectedRows;
    }
}

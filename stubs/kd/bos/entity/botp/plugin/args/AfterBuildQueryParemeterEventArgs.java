// Stand-in for the host platform: lets a conversion plug-in add source fields to the query.
package kd.bos.entity.botp.plugin.args;

import java.util.ArrayList;
import java.util.List;

public class AfterBuildQueryParemeterEventArgs {
    private final List<String> srcFields = new ArrayList<>();

    public void addSrcField(String field) {
        srcFields.add(field);
    }

    public List<String> getSrcFields() {
        return srcFields;
    }
}

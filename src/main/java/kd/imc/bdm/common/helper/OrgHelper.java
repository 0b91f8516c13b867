package kd.imc.bdm.common.helper;

import java.util.Collection;

import kd.bos.orm.query.QFilter;

public class OrgHelper {
    /**
     * A filter on the given primary keys.
     */
    public static QFilter getIdFilter(Collection<?> ids) {
        return new QFilter("id", "in", ids);
    }
}

// Stand-in for the host platform: a query filter ("=", "!=", "in", joined with and) that the
// in-memory store applies to its records. Values are compared as text, so 1 and 1L are equal.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean matches(DynamicObject row) {
        Object actual = row.get(property);
        boolean match;
        switch (cp) {
            case "=":
                match = same(actual, value);
                break;
            case "!=":
                match = !same(actual, value);
                break;
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                match = values.stream().anyMatch(v -> same(actual, v));
                break;
            default:
                // Compares beyond these three that the platform's QFilter accepts, such as > or
                // like, end here with an exception.
                throw new IllegalArgumentException("unsupported compare: " + cp);
        }
        return match && ands.stream().allMatch(filter -> filter.matches(row));
    }

    private static boolean same(Object a, Object b) {
        return a == null || b == null ? a == b : Objects.equals(a.toString(), b.toString());
    }

    @Override
    public String toString() {
        String text = property + " " + cp + " " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        return ands.stream().map(filter -> " and " + filter).reduce(text, String::concat);
    }
}

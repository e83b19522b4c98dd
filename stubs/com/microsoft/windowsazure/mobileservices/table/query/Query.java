// Stand-in for the Azure Mobile Services Android client's Query (that library is not served
// here). Written from the app's calls: field(..).eq/ne, startsWith, and(), and(query), or(),
// orderBy. The filter is kept as a flat list of conditions joined by "and"/"or" (and binds tighter
// than or, as in OData and SQL); two conditions with no and()/or() between them are joined by
// "and"; and(query) adds another query's filter as one condition in parentheses. The same
// filter is written as OData for the backend (pull) and as SQL with bind args for the local table
// (read), so both give the same rows.
package com.microsoft.windowsazure.mobileservices.table.query;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Query {

    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /** Conditions (Condition or a grouped Query) and joins ("and" / "or"), in order. */
    private final List<Object> parts = new ArrayList<Object>();
    /** Pairs of field and QueryOrder. */
    private final List<Object[]> orders = new ArrayList<Object[]>();
    private String field;

    private static class Condition {
        final String field;
        final String operator;
        final Object value;

        Condition(String field, String operator, Object value) {
            this.field = field;
            this.operator = operator;
            this.value = value;
        }
    }

    public Query field(String name) {
        field = checkName(name);
        return this;
    }

    public Query eq(Object value) {
        return addCondition(pendingField(), "eq", value);
    }

    public Query ne(Object value) {
        return addCondition(pendingField(), "ne", value);
    }

    public Query startsWith(String fieldName, String value) {
        return addCondition(checkName(fieldName), "startswith", value);
    }

    public Query and() {
        return addJoin("and");
    }

    public Query or() {
        return addJoin("or");
    }

    /** The other query's filter, in parentheses, joined by "and"; nothing when it has none. */
    public Query and(Query otherQuery) {
        if (otherQuery.cleanParts().isEmpty()) {
            return this;
        }
        addJoin("and");
        return addOperand(otherQuery);
    }

    public Query orderBy(String fieldName, QueryOrder order) {
        orders.add(new Object[]{checkName(fieldName), order});
        return this;
    }

    private static String checkName(String name) {
        if (name == null || !NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("Not a field name: " + name);
        }
        return name;
    }

    private String pendingField() {
        if (field == null) {
            throw new IllegalStateException("field(name) must come before the comparison");
        }
        String name = field;
        field = null;
        return name;
    }

    private Query addCondition(String name, String operator, Object value) {
        return addOperand(new Condition(name, operator, value));
    }

    private Query addOperand(Object operand) {
        if (!parts.isEmpty() && !(parts.get(parts.size() - 1) instanceof String)) {
            parts.add("and");
        }
        parts.add(operand);
        return this;
    }

    private Query addJoin(String join) {
        if (parts.isEmpty()) {
            return this;
        }
        if (!(parts.get(parts.size() - 1) instanceof String)) {
            parts.add(join);
        } else {
            parts.set(parts.size() - 1, join);
        }
        return this;
    }

    /** The parts without a trailing join. */
    private List<Object> cleanParts() {
        List<Object> list = new ArrayList<Object>(parts);
        if (!list.isEmpty() && list.get(list.size() - 1) instanceof String) {
            list.remove(list.size() - 1);
        }
        return list;
    }

    /**
     * The OData $filter text, or null when the query has no condition.
     */
    public String toODataFilter() {
        StringBuilder sb = new StringBuilder();
        for (Object part : cleanParts()) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            if (part instanceof Query) {
                sb.append('(').append(((Query) part).toODataFilter()).append(')');
            } else if (part instanceof Condition) {
                Condition c = (Condition) part;
                if (c.operator.equals("startswith")) {
                    sb.append("startswith(").append(c.field).append(',').append(odataLiteral(c.value)).append(')');
                } else {
                    sb.append(c.field).append(' ').append(c.operator).append(' ').append(odataLiteral(c.value));
                }
            } else {
                sb.append(part);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * The OData $orderby text, or null when the query has no order.
     */
    public String toODataOrderBy() {
        StringBuilder sb = new StringBuilder();
        for (Object[] order : orders) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(order[0]).append(order[1] == QueryOrder.Descending ? " desc" : " asc");
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * The SQL WHERE condition (without the keyword), with its values added to args in order, or
     * null when the query has no condition.
     */
    public String toSqlWhere(List<String> args) {
        StringBuilder sb = new StringBuilder();
        for (Object part : cleanParts()) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            if (part instanceof Query) {
                sb.append('(').append(((Query) part).toSqlWhere(args)).append(')');
            } else if (part instanceof Condition) {
                Condition c = (Condition) part;
                String column = "\"" + c.field + "\"";
                if (c.operator.equals("startswith")) {
                    String prefix = c.value == null ? "" : c.value.toString();
                    sb.append("substr(").append(column).append(", 1, length(?)) = ?");
                    args.add(prefix);
                    args.add(prefix);
                } else if (c.value == null) {
                    sb.append(column).append(c.operator.equals("eq") ? " IS NULL" : " IS NOT NULL");
                } else {
                    sb.append(column).append(c.operator.equals("eq") ? " = ?" : " IS NOT ?");
                    args.add(sqlValue(c.value));
                }
            } else {
                sb.append(((String) part).toUpperCase());
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * The SQL ORDER BY list (without the keyword), or null when the query has no order.
     */
    public String toSqlOrderBy() {
        StringBuilder sb = new StringBuilder();
        for (Object[] order : orders) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append('"').append(order[0]).append('"').append(order[1] == QueryOrder.Descending ? " DESC" : " ASC");
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static String odataLiteral(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Boolean || value instanceof Number) {
            return value.toString();
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }

    /** Booleans are stored as 1/0 in the local tables. */
    private static String sqlValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return value.toString();
    }
}

// Stand-in for the Azure Mobile Services Android client's ExecutableQuery (that library is not
// served here): the Query that MobileServiceTable.where() starts, typed by the table's entity, so
// the app's chained calls keep that type.
package com.microsoft.windowsazure.mobileservices.table.query;

public class ExecutableQuery<E> extends Query {

    @Override
    public ExecutableQuery<E> field(String name) {
        super.field(name);
        return this;
    }

    @Override
    public ExecutableQuery<E> eq(Object value) {
        super.eq(value);
        return this;
    }

    @Override
    public ExecutableQuery<E> ne(Object value) {
        super.ne(value);
        return this;
    }

    @Override
    public ExecutableQuery<E> startsWith(String fieldName, String value) {
        super.startsWith(fieldName, value);
        return this;
    }

    @Override
    public ExecutableQuery<E> and() {
        super.and();
        return this;
    }

    @Override
    public ExecutableQuery<E> and(Query otherQuery) {
        super.and(otherQuery);
        return this;
    }

    @Override
    public ExecutableQuery<E> or() {
        super.or();
        return this;
    }

    @Override
    public ExecutableQuery<E> orderBy(String fieldName, QueryOrder order) {
        super.orderBy(fieldName, order);
        return this;
    }
}

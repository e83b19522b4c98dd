// Stand-in for the Azure Mobile Services Android client's MobileServiceTable (that library is not
// served here). The app only uses it to start a query with where(); the query is then run by a
// sync table (pull or read).
package com.microsoft.windowsazure.mobileservices.table;

import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;

public class MobileServiceTable<E> {

    /**
     * An empty query (no filter, no order) to build on.
     */
    public ExecutableQuery<E> where() {
        return new ExecutableQuery<E>();
    }
}

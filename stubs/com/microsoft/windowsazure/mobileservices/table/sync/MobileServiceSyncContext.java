// Stand-in for the Azure Mobile Services Android client's MobileServiceSyncContext (that library
// is not served here): it ties the client's sync tables to the local store given to initialize.
package com.microsoft.windowsazure.mobileservices.table.sync;

import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandler;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class MobileServiceSyncContext {

    private volatile SQLiteLocalStore store;

    /**
     * The store's tables are defined (created) by defineTable before this call. The handler is
     * not kept: nothing is pushed (see MobileServiceSyncHandler).
     */
    public Future<Void> initialize(final SQLiteLocalStore localStore, final MobileServiceSyncHandler syncHandler) {
        return runNow(new Callable<Void>() {
            @Override
            public Void call() {
                if (localStore == null) {
                    throw new IllegalArgumentException("No local store");
                }
                store = localStore;
                return null;
            }
        });
    }

    /**
     * The store given to initialize, null before it.
     */
    public SQLiteLocalStore getStore() {
        return store;
    }

    /**
     * Runs the work on the calling thread and gives a finished future: get() returns its result,
     * or throws ExecutionException with the work's exception.
     */
    static <T> Future<T> runNow(Callable<T> work) {
        FutureTask<T> task = new FutureTask<T>(work);
        task.run();
        return task;
    }
}

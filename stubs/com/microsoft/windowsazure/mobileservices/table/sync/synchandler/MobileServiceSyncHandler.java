// Stand-in for the Azure Mobile Services Android client's MobileServiceSyncHandler (that library
// is not served here). The handler is given to MobileServiceSyncContext.initialize. The app only
// pulls and never pushes local changes, so there is no push conflict to resolve and this stand-in
// asks nothing of its handler.
package com.microsoft.windowsazure.mobileservices.table.sync.synchandler;

public interface MobileServiceSyncHandler {
}

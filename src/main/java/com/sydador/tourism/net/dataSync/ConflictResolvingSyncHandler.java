package com.sydador.tourism.net.dataSync;

import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandler;

/**
 * Sync handler given to the sync context. The app only pulls content and never pushes local
 * changes, so there is no push conflict to resolve: the handler has nothing to add to the plain
 * behaviour.
 */
public class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
}

// Stand-in for the Azure Mobile Services Android client's QueryOrder (that library is not served
// here).
package com.microsoft.windowsazure.mobileservices.table.query;

public enum QueryOrder {
    Ascending,
    Descending
}

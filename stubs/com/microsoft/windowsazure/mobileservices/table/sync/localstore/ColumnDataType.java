// Stand-in for the Azure Mobile Services Android client's ColumnDataType (that library is not
// served here): the column types the app's models give to defineTable.
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

public enum ColumnDataType {
    /** TEXT */
    String,
    /** TEXT, kept exactly as the backend sent it (e.g. "2016-03-04T10:20:30.400Z") */
    Date,
    /** INTEGER 1 or 0 */
    Boolean,
    /** REAL */
    Real,
    /** INTEGER */
    Integer
}

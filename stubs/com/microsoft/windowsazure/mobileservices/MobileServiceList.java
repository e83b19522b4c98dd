// Stand-in for the Azure Mobile Services Android client's MobileServiceList (that library is not
// served here): the plain list of entities a sync table's read gives back.
package com.microsoft.windowsazure.mobileservices;

import java.util.ArrayList;
import java.util.Collection;

public class MobileServiceList<E> extends ArrayList<E> {

    public MobileServiceList(Collection<? extends E> items) {
        super(items);
    }
}

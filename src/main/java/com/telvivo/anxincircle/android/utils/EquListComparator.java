/*
 * Gives sort calls over OwerEquBean lists a total order in which the type-1 device precedes all
 * others.
 */
package com.telvivo.anxincircle.android.utils;

import com.telvivo.anxincircle.android.model.OwerEquBean;

import java.util.Comparator;

/**
 * The server's device-list order: the master (type 1) first, then by bind order (userEquId).
 */
public class EquListComparator implements Comparator<OwerEquBean> {

    @Override
    public int compare(OwerEquBean o1, OwerEquBean o2) {
        // Only one of the two is type 1: that one sorts first, so (type 2, id 5) against (type 1,
        // id 9) gives 1.
        if ((o1.type == 1) != (o2.type == 1)) {
            return o1.type == 1 ? -1 : 1;
        }
        // Otherwise ascending userEquId, compared without subtraction.
        return o1.userEquId < o2.userEquId ? -1 : (o1.userEquId == o2.userEquId ? 0 : 1);
    }
}

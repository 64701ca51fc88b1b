/*
 * ContactItemComparator sorts entries by getItemForIndex.
 */
package com.calretor.view;

public interface ContactItemInterface {
    String getItemForIndex();

    String getKey();//为了区分唯一

    String getNumber();

}

/*
 * Orders contact items by their index string, putting items with a null index before all others
 * and treating two nulls as equal.
 */
package com.calretor.view;

import java.util.Comparator;

public class ContactItemComparator implements Comparator<ContactItemInterface>
{
    @Override
    public int compare(ContactItemInterface cii, ContactItemInterface cii1)
    {
        if (cii.getItemForIndex() == null || cii1.getItemForIndex() == null)
        {
            if (cii.getItemForIndex() == cii1.getItemForIndex()) return 0;
            return cii.getItemForIndex() == null ? -1 : 1;
        }
        // Plain String.compareTo, so the order is case-sensitive, by UTF-16 code unit.
        return cii.getItemForIndex().compareTo(cii1.getItemForIndex());
    }
}

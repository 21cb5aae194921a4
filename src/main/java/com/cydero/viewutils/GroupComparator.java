/*
 * Sorting runs group-first: compare asks the subclass for each item's group and orders the groups
 * through groupCompare. Only when that gives 0 does itemCompare decide.
 */
package com.cydero.viewutils;

import java.util.Comparator;

/**
 * Orders items by their group first, then within the group.
 */
public abstract class GroupComparator<Item, Group> implements Comparator<Item> {
    /**
     * Lets callers sort the groups themselves with the same order that compare applies to items.
     */
    private final Comparator<Group> groupComparator = new Comparator<Group>() {
        @Override
        public int compare(Group lhs, Group rhs) {
            return groupCompare(lhs, rhs);
        }
    };

    public abstract Group getGroup(Item item);

    protected abstract int groupCompare(Group lhs, Group rhs);

    protected abstract int itemCompare(Item lhs, Item rhs);

    public Comparator<Group> getGroupComparator() {
        return groupComparator;
    }

    @Override
    public int compare(Item lhs, Item rhs) {
        int result = groupCompare(getGroup(lhs), getGroup(rhs));
        return result != 0 ? result : itemCompare(lhs, rhs);
    }
}

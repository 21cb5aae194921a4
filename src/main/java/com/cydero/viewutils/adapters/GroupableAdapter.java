/*
 * Adapter that sorts items with a GroupComparator and puts a header row before each run of items
 * whose group differs from the one before. categoryPositions records the visible-item index where
 * each run starts, and superPositionToIndex uses it to turn an adapter position into an item index
 * or a header number. Header rows take their object, layout and view from a separate category
 * provider, while item rows fall through to the superclass. notifyDataSetChanged, where filtering
 * also ends, copies and sorts the caller's list again and rebuilds the header positions.
 */
package com.cydero.viewutils.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.viewutils.GroupComparator;
import com.cydero.viewutils.providers.ModelDrivenViewProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class GroupableAdapter<Item, ItemView extends View, Category, CategoryView extends View>
        extends ModelDrivenListAdapter<Item, ItemView> {

    private static final String TAG = GroupableAdapter.class.getCanonicalName();
    private final ModelDrivenViewProvider<Category, CategoryView> categoryProvider;
    /**
     * Ascending indices into visibleList of the first item of each group, empty only when no item
     * is visible; header i sits at adapter position categoryPositions.get(i) + i.
     */
    private final List<Integer> categoryPositions = new ArrayList<>();
    @SuppressWarnings("FieldCanBeLocal")
    private final List<? extends Item> referenceToOriginal;
    private final GroupComparator<Item, Category> comparator;

    public GroupableAdapter(Context context, List<? extends Item> list,
                            ModelDrivenViewProvider<? super Item, ? extends ItemView>
                                    provider,
                            GroupComparator<Item, Category> comparator,
                            ModelDrivenViewProvider<Category, CategoryView> categoryProvider) {
        // The superclass gets a sorted copy of list, and the original is kept so notifyDataSetChanged
        // can copy and sort it again.
        super(context, sortedCopy(list, comparator), provider);
        // The caller's list is read again on each notifyDataSetChanged so its later edits show up;
        // this class only copies it.
        referenceToOriginal = list;
        this.comparator = comparator;
        this.categoryProvider = categoryProvider;
        // Runs after super because visibleList is set by the superclass constructor.
        generateCategoryPositions();
    }

    @Override
    public List<Integer> getLayouts() {
        List<Integer> toReturn = new ArrayList<>();
        // Item layouts come first; a layout id offered by both providers keeps the item index, so
        // getItemViewType gives header and item rows that use it the same view type.
        toReturn.addAll(super.getLayouts());
        toReturn.addAll(categoryProvider.getLayouts());
        return toReturn;
    }

    @Override
    public int getLayout(int position) {
        int index = superPositionToIndex(position);
        if (index >= 0) {
            // The adapter position, not the index, is passed on: super.getLayout calls
            // getTypedItem, which dispatches to this class's getItem and maps the position there.
            // getView and getItemId work the same way.
            return super.getLayout(position);
        } else {
            return categoryProvider.getLayout(getCategoryObject(-index - 1));
        }
    }

    @Override
    public boolean isItem(int position) {
        return superPositionToIndex(position) >= 0;
    }

    @Override
    public int getCount() {
        // Example: items with groups A, A, B give categoryPositions [0, 2] and a count of 3 + 2 =
        // 5.
        return super.getCount() + categoryPositions.size();
    }

    @Override
    public Object getItem(int position) {
        int index = superPositionToIndex(position);
        if (index >= 0) {
            return super.getItem(index);
        } else {
            return getCategoryObject(-index - 1);
        }
    }

    @Override
    @Nullable
    public View getView(int position, View convertView, ViewGroup parent) {
        int superPosition = superPositionToIndex(position);
        if (superPosition < 0) {
            return categoryProvider.recycleWithCast(inflater,
                    convertView,
                    parent,
                    getCategoryObject(-superPosition - 1));

        } else {
            return super.getView(position, convertView, parent);
        }
    }

    /**
     * Static because it runs inside the super(...) call, before the instance exists.
     */
    private static <T, G> List<T> sortedCopy(List<? extends T> list,
                                             GroupComparator<T, G> comparator) {
        List<T> copy = new ArrayList<T>(list);
        Collections.sort(copy, comparator);
        return copy;
    }

    private Category getCategoryObject(int index) {

        // A category is named by the group of its first visible item.
        return comparator.getGroup(super.visibleList.get(categoryPositions.get(index)));
    }

    @Override
    public void notifyDataSetChanged() {
        list = new ArrayList<>(referenceToOriginal);
        // With no filter active, visibleList becomes the new copy, so the sort below also orders
        // it. While a constraint is set, visibleList keeps the filter's last result, which was
        // built from an already sorted list, and only the next filter run reads the new copy.
        if (constraint == null)
            visibleList = list;
        Collections.sort(list, comparator);
        // Must follow the sort, since runs are found by comparing neighbours.
        generateCategoryPositions();
        super.notifyDataSetChanged();
    }

    private void generateCategoryPositions() {
        categoryPositions.clear();
        if (visibleList.isEmpty()) {
            return;
        }
        categoryPositions.add(0);
        for (int i = 1; i < visibleList.size(); i++) {
            Category lastCategory = comparator.getGroup(visibleList.get(i - 1));
            Category thisCategory = comparator.getGroup(visibleList.get(i));
            // Only neighbours are compared, so a group whose items the sort does not keep together
            // gets one header per run.
            int result = comparator.getGroupComparator().compare(lastCategory, thisCategory);
            //noinspection ConstantConditions
            if (result != 0) {
                categoryPositions.add(i);
            }
        }
    }

    /**
     * Maps an adapter position to an index. A negative result -(n + 1) means the position holds the header of
     * category n; a non-negative result is the index of the item within the visible item list.
     */
    private int superPositionToIndex(int position) {
        // Example with groups A, A, B, C, C (categoryPositions [0, 2, 3]): position 0 is header 0
        // (-1), 1 and 2 are items 0 and 1, 3 is header 1 (-2), 4 is item 2, and position 5 is left
        // for the code after the loop.
        for (int i = 0; i < categoryPositions.size() - 1; i++) {
            if (categoryPositions.get(i) + i == position) {
                return -(i + 1);
            }
            for (int j = categoryPositions.get(i); j < categoryPositions.get(i + 1); j++) {
                if (j + i + 1 == position) {
                    return j;
                }
            }
        }
        // The last category has no following start, so it is handled after the loop. Every later
        // position is an item preceded by all the headers. With no categories (an empty list) a
        // position maps to an index past the items, whose item is null.
        if (!categoryPositions.isEmpty() && position == categoryPositions.get(categoryPositions.size() - 1) + categoryPositions.size() - 1) {
            // Continuing the example, 3 + 3 - 1 = 5 returns -3, and positions 6 and 7 give 6 - 3 =
            // 3 and 7 - 3 = 4.
            return -categoryPositions.size();
        }
        return position - categoryPositions.size();
    }


}

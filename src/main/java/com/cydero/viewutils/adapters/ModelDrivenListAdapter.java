/*
 * Adapter over a list of model items that builds each row through a view provider and can filter
 * the list by a text constraint. list holds every item and visibleList the rows shown; the filter
 * builds a new visibleList from list, and the adapter reads visibleList everywhere except the id
 * lookup, which searches list. Each getView binds the row to its item again: enabled state,
 * per-view-id click listeners and the action button listener. Item ids are hash codes, and stable
 * ids are always reported.
 */
package com.cydero.viewutils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.cydero.viewutils.Utils;
import com.cydero.viewutils.interfaces.Actionable;
import com.cydero.viewutils.interfaces.FilterFunction;
import com.cydero.viewutils.interfaces.ItemAwareOnClickListener;
import com.cydero.viewutils.providers.ModelDrivenViewProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class represents an {@link android.widget.Adapter} which deals with a specific item type and {@link View}.
 */
@SuppressWarnings("unused")
public class ModelDrivenListAdapter<Item, GenericView extends View> extends ModelDrivenBaseAdapter<Item> {

    private static final String TAG = ModelDrivenListAdapter.class.getCanonicalName();
    /**
     * One item-aware listener per child view id, shared by every row; setting an id again replaces
     * its listener.
     */
    private final Map<Integer, ItemAwareOnClickListener<? super Item>> clickMap = new HashMap<>();
    /**
     * Last constraint the filter ran with, null when unfiltered; GroupableAdapter reads it to
     * decide whether visibleList follows list.
     */
    public CharSequence constraint;
    private FilterFunction<? super Item> filterFunction;
    protected final ModelDrivenViewProvider<? super Item, ? extends GenericView> provider;
    protected final LayoutInflater inflater;
    protected List<? extends Item> list;
    protected List<? extends Item> visibleList;
    private final Filter filter = new Filter() {
        @SuppressWarnings("unchecked")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this on a worker thread and publishResults on the UI thread, so
            // constraint changes before the shown rows do.
            ModelDrivenListAdapter.this.constraint = constraint;
            FilterResults results = new FilterResults();
            // A null constraint shows every item; a non-null one with no filter function keeps
            // every item, but in a new list.
            if (constraint == null) {
                results.values = list;
                results.count = list.size();
            } else {
                List<Item> newList = new ArrayList<>();
                for (Item item : list) {
                    if (filterFunction == null || filterFunction.filter(item, constraint)) {
                        newList.add(item);
                    }
                }
                results.values = newList;
                results.count = newList.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            visibleList = (List<? extends Item>) results.values;
            // Calls the overridable notifyDataSetChanged, so subclasses such as GroupableAdapter
            // rebuild their state from the new rows.
            notifyDataSetChanged();
        }
    };

    public ModelDrivenListAdapter(final Context context, final List<? extends Item> items,
                                  final ModelDrivenViewProvider<? super Item, ? extends GenericView> provider) {
        // Both fields start as the caller's list object.
        list = items;
        visibleList = items;
        this.provider = provider;

        inflater = LayoutInflater.from(context);
    }

    @NotNull
    @Override
    public List<Integer> getLayouts() {
        return provider.getLayouts();
    }

    @Override
    public int getLayout(int position) {
        return provider.getLayout(getTypedItem(position));
    }

    @Override
    public Object getItemForId(long id) {
        // Searches the full list, so an item hidden by the filter still resolves. With two equal
        // hash codes the first item in list order wins, and no match gives null.
        for (Item item : list) {
            if (item.hashCode() == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return visibleList.size();
    }

    @Override
    public Object getItem(final int position) {
        // Positions past the visible rows give null instead of throwing, which getItemId turns
        // into id 0.
        if (position < visibleList.size()) {
            return visibleList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        Item object = (Item) getItem(position);
        if (object != null) {
            return object.hashCode();
        } else {
            return 0;
        }
    }

    /**
     * Override if you are overriding {@link ModelDrivenBaseAdapter#getLayouts()} to return different layouts for
     * different kinds of items.
     */
    @Override
    public int getItemViewType(final int position) {
        // A layout missing from getLayouts gives -1, which Android treats as
        // ITEM_VIEW_TYPE_IGNORE, so such rows are not recycled.
        return getLayouts().indexOf(getLayout(position));
    }

    @Override
    public int getViewTypeCount() {
        return getLayouts().size();
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public View getView(final int position, View convertView, final ViewGroup parent) {
        GenericView toReturn = provider.recycleWithCast(inflater, convertView, parent, getTypedItem(position));
        if (enabledPredicate != null) {
            toReturn.setEnabled(enabledPredicate.apply(getTypedItem(position)));
        }
        // The provider may hand back convertView, so listeners are rebound on every call to point
        // at this position's item.
        Utils.setClickMap(clickMap, getTypedItem(position), toReturn);
        if (actionButtonListener != null && toReturn instanceof Actionable) {
            ((Actionable) toReturn).getActionButton(getLayout(position)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    actionButtonListener.onItemClick(null, toReturn,
                            position, getItemId(position), getTypedItem(position));
                }
            });
        }

        return toReturn;
    }

    /**
     * This is an optional function for setting up click listeners. Instead of setting an onClickListener in your
     * ViewProvider, and having to create a new anonymous class per instance, instead you can define a single
     * {@link ItemAwareOnClickListener} to handle all instances of that view for a given adapter.
     * The listener you provide here will be called with the item, the view that was clicked, and
     * the whole item view that contains it.
     */
    public void setClickListener(int id, ItemAwareOnClickListener<? super Item> listener) {
        // Takes effect for rows bound by later getView calls.
        clickMap.put(id, listener);
    }

    public void setFilterFunction(final FilterFunction<? super Item> filterFunction) {
        this.filterFunction = filterFunction;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public boolean hasStableIds() {
        // This makes ModelDrivenListView track the selection through getCheckedItemIds and
        // re-check rows after data changes.
        return true;
    }

    @Override
    public boolean isItem(int position) {
        // Every row is an item here; GroupableAdapter returns false for header rows, which also
        // disables them through the base isEnabled.
        return true;
    }
}

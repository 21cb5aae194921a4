package com.cydero.viewutils.adapters;

import android.widget.BaseAdapter;
import android.widget.Filterable;

import com.android.internal.util.Predicate;
import com.cydero.viewutils.interfaces.ItemAwareOnItemClickListener;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Base for adapters with typed model items. Subclasses report which positions hold items and map
 * ids back to items.
 */
public abstract class ModelDrivenBaseAdapter<Item> extends BaseAdapter implements Filterable {
    private static final String TAG = ModelDrivenBaseAdapter.class.getCanonicalName();
    @SuppressWarnings("unused")
    protected Predicate<? super Item> enabledPredicate;
    protected ItemAwareOnItemClickListener<? super Item> actionButtonListener;

    /**
     * Returns the Layout resource id of the view for the specified item.
     */
    public abstract int getLayout(int position);

    /**
     * Returns a List of all the layouts that may be returned by
     * {@link #getLayout(int)}.
     */
    @Nullable
    public abstract List<Integer> getLayouts();

    @SuppressWarnings("unchecked")
    public Item getTypedItem(int position) {
        // The cast is unchecked, so a wrong type only fails where the caller uses the result.
        return (Item) getItem(position);
    }

    /**
     * Optional. Sets the {@link Predicate} whose result is passed to
     * {@link android.view.View#setEnabled(boolean)} for each item view in
     * {@link ModelDrivenListAdapter#getView(int, android.view.View, android.view.ViewGroup)}.
     * @param enabledPredicate a {@link Predicate} function
     * @see android.widget.AbsListView#areAllItemsEnabled()
     */
    public void setEnabledPredicate(Predicate< ? super Item> enabledPredicate) {
        this.enabledPredicate = enabledPredicate;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only item positions are enabled, so other rows, such as headers, cannot be clicked or
        // checked.
        return isItem(position);
    }

    /**
     * Optional. Sets the {@link ItemAwareOnItemClickListener} to add to the action button returned by
     * {@link com.cydero.viewutils.interfaces.Actionable#getActionButton(int)} when the item view is
     * {@link com.cydero.viewutils.interfaces.Actionable}.
     * @param listener the {@link ItemAwareOnItemClickListener} whose onItemClick is called when an action
     *                 button is clicked.
     */
    public ModelDrivenBaseAdapter<Item> setOnActionButtonClickedListener(ItemAwareOnItemClickListener<? super Item> listener) {
        actionButtonListener = listener;
        // Returns this so calls can be chained.
        return this;
    }

    public abstract boolean isItem(int position);

    public Item getTypedItemForId(final long id) {
        //noinspection unchecked
        return (Item) getItemForId(id);
    }
    /**
     * Used by the list view to turn checked ids back into items when ids are stable.
     */
    public abstract Object getItemForId(long id);
}

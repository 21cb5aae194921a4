/*
 * A ListView that keeps a list of the model objects whose rows are checked and hands that list to
 * registered Updateable listeners after each change. Row taps, action-button taps from the
 * adapter, setItemChecked and clearChoices all lead to updateSelected. updateSelected rebuilds the
 * selection from the list's checked ids (stable-id adapters) or its checked positions.
 * performItemClick applies an optional cap on how many rows can be checked, and after a data
 * change rows whose items are still selected are checked again. The typed adapter field is only
 * set by setModelDrivenAdapter, and the selection code reads it.
 */
package com.cydero.viewutils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydero.viewutils.adapters.ModelDrivenBaseAdapter;
import com.cydero.viewutils.interfaces.ItemAwareOnItemClickListener;
import com.cydero.viewutils.interfaces.Updateable;

import java.util.ArrayList;
import java.util.List;

// T is the model object type
@SuppressWarnings({"unused", "WeakerAccess", "UnusedReturnValue"})
public class ModelDrivenListView<T> extends ListView {

    private static final String TAG = ModelDrivenListView.class.getCanonicalName();
    // Value of maximumCheckable that means no cap; any other value, including 0, is compared
    // against selected.size().
    public static final int UNLIMITED = -1;
    private ModelDrivenBaseAdapter<? extends T> adapter;
    private int maximumCheckable = UNLIMITED;
    // Rebuilt by updateSelected. getSelected and every updateable receive this same
    // list, so they see later changes.
    private final List<T> selected = new ArrayList<>();
    // Notified in registration order; an Updateable registered twice is called twice, and
    // unregisterUpdateable removes one registration.
    private final List<Updateable<? super T>> updateables = new ArrayList<>();

    public ModelDrivenListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ModelDrivenListView(Context context) {
        super(context);
    }

    public ModelDrivenListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Routes the adapter's action-button taps through performItemClick, so they obey the cap,
    // toggle the row's check and reach the item click listener as a row tap does. The field is
    // assigned before setAdapter because the overrides below read it.
    public void setModelDrivenAdapter(ModelDrivenBaseAdapter<? extends T> baseAdapter) {
        adapter = baseAdapter;
        baseAdapter.setOnActionButtonClickedListener(new ItemAwareOnItemClickListener<T>() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView,
                                    final View view,
                                    final int position,
                                    final long id,
                                    final T item) {
                performItemClick(view, position, id);
            }
        });
        setAdapter(baseAdapter);
    }

    public void registerUpdateable(Updateable<? super T> updateable) {
        updateables.add(updateable);
    }

    public void unregisterUpdateable(Updateable<? super T> updateable) {
        updateables.remove(updateable);
    }

    private void notifyUpdateables() {
        for (Updateable<? super T> updateable : updateables) {
            updateable.update(selected);
        }
    }

    // ListView calls this wrapper from inside super.performItemClick, before updateSelected runs,
    // so getSelected read from the listener does not yet include this tap.
    public void setOnItemClickedListener(final ItemAwareOnItemClickListener<T> listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //noinspection unchecked
                T item = adapter.getTypedItem(position);
                listener.onItemClick(parent, view, position, id, item);
            }
        });
    }

    @Override
    public boolean performItemClick(View view, final int position, final long id) {
        boolean isChecked = isItemChecked(position);
        // Only a tap that would newly check a row is capped; unchecking always goes through.
        // Example: with a cap of 2 and two items selected, tapping an unchecked row calls
        // onMaximumExceeded and returns false without checking it or calling the click listener.
        // Tapping a checked row still unchecks it. Items hidden by a filter stay in selected and
        // count toward the cap.
        if (!isChecked && maximumCheckable != UNLIMITED && selected.size() >= maximumCheckable) {
            onMaximumExceeded();
            return false;
        }
        boolean toReturn = super.performItemClick(view, position, id);
        // With CHOICE_MODE_NONE no checks exist, so the selection is left as it is.
        if (getChoiceMode() != CHOICE_MODE_NONE) {
            updateSelected();
        }
        return toReturn;
    }

    // Hook for subclasses, called when the cap refuses a tap; does nothing by default.
    protected void onMaximumExceeded() {}

    @SuppressWarnings("ConstantConditions")
    @Override
    public void clearChoices() {
        super.clearChoices();
        // The adapter check covers calls made before setModelDrivenAdapter stores it, since
        // updateSelected reads it. Clearing selected first also drops items hidden by a filter,
        // which updateSelected alone would keep.
        if (adapter != null && getChoiceMode() != CHOICE_MODE_NONE) {
            selected.clear();
            updateSelected();
        }
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        super.setItemChecked(position, value);
        // Checking from code (select all) changes the selection as a row tap does.
        if (getChoiceMode() != CHOICE_MODE_NONE) {
            updateSelected();
        }
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        // The list drops the check of a row that a filter hides (one matching nothing hides them
        // all); the selection keeps the item, and its row is checked again once it shows.
        if (adapter != null && adapter.hasStableIds() && getChoiceMode() != CHOICE_MODE_NONE) {
            for (int position = 0; position < adapter.getCount(); position++) {
                if (adapter.isItem(position) && selected.contains(adapter.getTypedItem(position))) {
                    // Calls super directly so the override does not rebuild the selection and
                    // notify the updateables once per row.
                    super.setItemChecked(position, true);
                }
            }
        }
    }

    private void updateSelected() {
        // The list holds no check for a row a filter hides, so an item no shown row holds stays
        // selected until it is unpicked or the choices are cleared.
        for (int position = 0; position < adapter.getCount(); position++) {
            // Removes each shown row's item, then adds back those whose rows are checked. Shown
            // items end up in the list only if checked, hidden ones keep their state, and hidden
            // selected items come before the re-added ones.
            selected.remove(adapter.getTypedItem(position));
        }
        if (!adapter.hasStableIds()) {
            // Without stable ids the checked positions map straight to rows; an entry whose value
            // is false was unchecked and is skipped.
            SparseBooleanArray checked = getCheckedItemPositions();
            //noinspection ConstantConditions
            if (checked != null) {
                for (int index = 0; index < checked.size(); index++) {
                    if (checked.valueAt(index)) {
                        selected.add(adapter.getTypedItem(checked.keyAt(index)));
                    }
                }
            }
        } else {
            //noinspection ConstantConditions
            long[] ids = getCheckedItemIds();
            // Each checked id is looked up with getTypedItemForId; ModelDrivenListAdapter uses
            // item hash codes as ids.
            for (long id : ids) {
                selected.add(adapter.getTypedItemForId(id));
            }
        }
        notifyUpdateables();
    }

    // Lowering the cap below the current selection unchecks nothing; it only refuses new checks
    // until enough rows are unchecked.
    public void setMaximumCheckable(int maximumCheckable) {
        this.maximumCheckable = maximumCheckable;
    }

    public List<T> getSelected() {
        return selected;
    }

    @SuppressWarnings("unchecked")
    public ModelDrivenBaseAdapter<? extends T> getTypedAdapter() {
        return adapter;
    }

    public boolean isItemCheckedById(int id) {
        // Linear scan of the checked ids; the int argument is widened to long for the comparison,
        // so ids outside the int range never match.
        for (Long aLong : getCheckedItemIds()) {
            if (id == aLong) {
                return true;
            }
        }
        return false;
    }
}

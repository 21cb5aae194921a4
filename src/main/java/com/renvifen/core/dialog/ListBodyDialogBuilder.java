/*
 * Builds a three-part popup whose body is a checkable list view over a shared item list.
 * Configuration calls store items, a row view provider, a click listener, selection limits and
 * header or footer views that want updates; create() wires them into an adapter and list view,
 * registers the updateables, sets the list as body and lets the parent build the dialog. Footer
 * buttons and built listeners are wrapped so callers receive a ListBodyDialogInterface, which adds
 * selection and item operations over the list view. Those operations read the listView field, so
 * they only work after create().
 */
package com.renvifen.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cydero.viewutils.ModelDrivenListView;
import com.cydero.viewutils.adapters.ModelDrivenListAdapter;
import com.cydero.viewutils.interfaces.ItemAwareOnItemClickListener;
import com.cydero.viewutils.interfaces.Populatable;
import com.cydero.viewutils.interfaces.Updateable;
import com.cydero.viewutils.providers.ModelDrivenViewProvider;
import com.renvifen.core.util.SafeToast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ListBodyDialogBuilder<T> extends ThreePartPopupDialogBuilder<ModelDrivenListView<T>> {
    private static final String TAG = ListBodyDialogBuilder.class.getCanonicalName();
    /**
     * Backing data for the adapter; the adapter is built over this same list object, so later
     * additions appear once the adapter is notified.
     */
    protected List<T> list = new ArrayList<T>();
    /**
     * Header and footer views that create() registers with the list view; only views added before
     * create() get registered.
     */
    protected List<Updateable<? super T>> updateables = new ArrayList<Updateable<? super T>>();
    protected ModelDrivenViewProvider<T, ? extends View> provider;
    protected ItemAwareOnItemClickListener<T> listener;
    /**
     * 0 (the default) and any value above 1 give multiple choice; only values above 1 set a cap,
     * and 1 gives single choice.
     */
    private int maxSelectable;
    @Nullable
    private String maxSelectedString;
    /**
     * Assigned only in create(); null before it.
     */
    protected ModelDrivenListView<T> listView;

    public ListBodyDialogBuilder(Activity activity) {
        super(activity);
    }

    public ListBodyDialogBuilder(Activity activity, int styleResId) {
        super(activity, styleResId);
    }

    public ListBodyDialogBuilder<T> withList(List<? extends T> list) {
        // Copies the given items into the existing list rather than keeping the caller's list, so
        // later changes to the argument are not seen.
        this.list.addAll(list);
        return this;
    }

    public <U extends View & Populatable<? super T>> ListBodyDialogBuilder<T> withProvider(ModelDrivenViewProvider<T, U> provider) {
        this.provider = provider;
        return this;
    }

    public ListBodyDialogBuilder<T> withListener(ItemAwareOnItemClickListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public ListBodyDialogBuilder<T> withProgressHeader(final int headerResource,
                                                       final int maxProgress,
                                                       final String text,
                                                       final int markerGap,
                                                       final int markerStart) {
        // The layout's root must be a ProgressHeader or the cast throws ClassCastException;
        // initialize() runs on the inflated view before it becomes the header.
        ProgressHeader header = (ProgressHeader) inflate(headerResource);
        header.initialize(maxProgress, text, markerGap, markerStart);
        withUpdateableHeader(header);
        return this;
    }

    public <U extends View & Updateable<? super T>> ListBodyDialogBuilder<T> withUpdateableHeader(U view) {
        // The view is both shown as header and kept for registration, so create() can hook it up
        // to receive list updates.
        updateables.add(view);
        setHeaderView(view);
        return this;
    }

    public <U extends View & Updateable<? super T>> ListBodyDialogBuilder<T> withUpdateableFooter(U view) {
        updateables.add(view);
        setFooterView(view);
        return this;
    }

    public ListBodyDialogBuilder<T> withMaximumSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public ListBodyDialogBuilder<T> withMaxSelectedString(String maxSelectedString) {
        this.maxSelectedString = maxSelectedString;
        return this;
    }

    @Override
    @NotNull
    public Dialog create() {
        ModelDrivenListAdapter<T, View> adapter = new ModelDrivenListAdapter<T, View>(activity, list, provider);
        listView = new ModelDrivenListView<T>(activity) {
            @Override
            protected void onMaximumExceeded() {
                // Shown only when a message was set; without one, passing the cap gives no
                // feedback.
                if (maxSelectedString != null) SafeToast.show(maxSelectedString, Toast.LENGTH_SHORT);
            }
        };

        // Example: maxSelectable 1 gives single choice with no cap; 3 gives multiple choice capped
        // at 3; 0 gives multiple choice with no cap.
        listView.setChoiceMode(maxSelectable == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        if (maxSelectable > 1) listView.setMaximumCheckable(maxSelectable);
        listView.setModelDrivenAdapter(adapter);
        if (listener != null) listView.setOnItemClickedListener(listener);
        listView.setDividerHeight(0);
        // Height 0 with weight 1 makes the list take the height left over in its LinearLayout
        // parent.
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        for (Updateable<? super T> updateable : updateables) {
            listView.registerUpdateable(updateable);
        }
        setBodyView(listView);

        return super.create();
    }

    public void addItems(Collection<? extends T> items) {
        // Appends without notifying the adapter; after create() the rows change only when
        // something refreshes it.
        list.addAll(items);
    }

    public List<T> getList() {
        return list;
    }

    public interface ListBodyDialogOnClickListener<T> {
        void onClick(View view, ListBodyDialogInterface<T> dialogInterface);
    }

    public ThreePartPopupDialogBuilder withFooterButton(int resId, final ListBodyDialogOnClickListener<T> listener) {
        // Wraps the caller's listener so it receives the list-aware interface built over the
        // parent's dialog interface.
        return super.withFooterButton(resId, new DialogOnClickListener<ModelDrivenListView<T>>() {
            @Override
            public void onClick(View view, ThreePartDialogInterface<ModelDrivenListView<T>> dialogInterface) {
                listener.onClick(view, getDialogInterface(dialogInterface));
            }
        });
    }

    public ThreePartPopupDialogBuilder withFooterButton(CharSequence text, final ListBodyDialogOnClickListener<T> listener) {
        return super.withFooterButton(text, new DialogOnClickListener<ModelDrivenListView<T>>() {
            @Override
            public void onClick(View view, ThreePartDialogInterface<ModelDrivenListView<T>> dialogInterface) {
                listener.onClick(view, getDialogInterface(dialogInterface));
            }
        });
    }

    public ThreePartPopupDialogBuilder withFooterTripleButton(int resId1,
                                                              int resId2,
                                                              int resId3,
                                                              @Nullable final ListBodyDialogOnClickListener<T> listener1,
                                                              @Nullable final ListBodyDialogOnClickListener<T> listener2,
                                                              @Nullable final ListBodyDialogOnClickListener<T> listener3) {
        // Each of the three buttons gets its own wrapper; a null listener makes that button's
        // click do nothing here.
        return super.withFooterTripleButton(resId1, resId2, resId3, new DialogOnClickListener<ModelDrivenListView<T>>() {
            @Override
            public void onClick(View view, ThreePartDialogInterface<ModelDrivenListView<T>> dialogInterface) {
                if (listener1 != null) listener1.onClick(view, getDialogInterface(dialogInterface));
            }
        }, new DialogOnClickListener<ModelDrivenListView<T>>() {
            @Override
            public void onClick(View view, ThreePartDialogInterface<ModelDrivenListView<T>> dialogInterface) {
                if (listener2 != null) listener2.onClick(view, getDialogInterface(dialogInterface));
            }
        }, new DialogOnClickListener<ModelDrivenListView<T>>() {
            @Override
            public void onClick(View view, ThreePartDialogInterface<ModelDrivenListView<T>> dialogInterface) {
                if (listener3 != null) listener3.onClick(view, getDialogInterface(dialogInterface));
            }
        });
    }

    public ListBodyDialogBuilder<T> registerOnBuiltListener(final OnListBodyDialogBuiltListener<T> listener) {
        // Adapts the list listener to the parent's built callback, converting the interface at
        // call time.
        registerOnBuiltListener(new OnThreePartDialogBuiltListener<ModelDrivenListView<T>>() {
            @Override
            public void onBuilt(ThreePartDialogInterface<ModelDrivenListView<T>> dialogInterface) {
                listener.onBuilt(getDialogInterface(dialogInterface));
            }
        });
        return this;
    }

    public interface ListBodyDialogInterface<T> extends ThreePartDialogInterface<ModelDrivenListView<T>> {
        List<T> getSelected();
        void selectAll();
        void deselectAll();
        boolean areAllSelected();
        void addItems(List<? extends T> items);
    }

    public ListBodyDialogInterface<T> getDialogInterface(final ThreePartDialogInterface<ModelDrivenListView<T>> dialogInterface) {
        return new ListBodyDialogInterface<T>() {
            @Override
            public List<T> getSelected() {
                return listView.getSelected();
            }

            @Override
            public void selectAll() {
                // Goes by the adapter's count, so every row the adapter holds is set checked.
                for (int i = 0; i < listView.getAdapter().getCount(); ++i) {
                    listView.setItemChecked(i, true);
                }
            }

            @Override
            public void deselectAll() {
                for (int i = 0; i < listView.getAdapter().getCount(); ++i) {
                    listView.setItemChecked(i, false);
                }
            }

            @Override
            public boolean areAllSelected() {
                // Compares counts only: with 5 items and 5 selected this is true; with an empty
                // list and nothing selected it is also true.
                return list.size() == getSelected().size();
            }

            @Override
            public void addItems(List<? extends T> items) {
                // Unlike the builder's addItems, this one notifies the adapter so the new rows
                // appear at once.
                list.addAll(items);
                //noinspection unchecked
                listView.getTypedAdapter().notifyDataSetChanged();
            }

            @Override
            public View getHeaderView() {
                return dialogInterface.getHeaderView();
            }

            @Override
            public ModelDrivenListView<T> getBodyView() {
                return dialogInterface.getBodyView();
            }

            @Override
            public View getFooterView() {
                return dialogInterface.getFooterView();
            }

            @Override
            public void cancel() {
                dialogInterface.cancel();
            }

            @Override
            public void dismiss() {
                dialogInterface.dismiss();
            }
        };
    }

    @Nullable
    @Override
    public ListBodyDialogInterface<T> getInterface() {
        // Wraps the parent's interface so callers get the list operations too.
        return getDialogInterface(super.getInterface());
    }

    public interface OnListBodyDialogBuiltListener<T> {
        void onBuilt(ListBodyDialogInterface<T> dialogInterface);
    }

    public void withAllSelected() {
        // Deferred to the built callback because selectAll needs the list view that create()
        // makes.
        registerOnBuiltListener(new OnListBodyDialogBuiltListener<T>() {
            @Override
            public void onBuilt(ListBodyDialogInterface<T> dialogInterface) {
                dialogInterface.selectAll();
            }
        });
    }
}

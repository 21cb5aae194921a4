/*
 * Presents several sub-adapters as one list by laying their rows end to end. A combined position
 * is mapped to a sub-adapter and a local position by subtracting each earlier sub-adapter's count
 * in turn, and getCount, getItem, getView, getLayout, isItem and isEnabled resolve positions this
 * way before delegating. View types are indexes into a deduplicated list of layout IDs gathered
 * from each sub-adapter as it is added. Click listeners, enabled predicates, change notifications
 * and filtering are forwarded to every sub-adapter.
 */
package com.cydero.viewutils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;

import com.android.internal.util.Predicate;
import com.cydero.viewutils.interfaces.ItemAwareOnItemClickListener;
import com.cydero.viewutils.providers.ModelDrivenViewProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.jetbrains.annotations.Nullable;

public class RecursiveAdapter<T> extends ModelDrivenBaseAdapter<T> {
	@SuppressWarnings("FieldCanBeLocal")
	private static final String TAG = RecursiveAdapter.class.getCanonicalName();
	protected final List<ModelDrivenBaseAdapter<? extends T>> adapters = new ArrayList<ModelDrivenBaseAdapter<? extends T>>();
	/**
	 * Union of layout IDs in order of first appearance; a layout's index here is its view type, so
	 * entries are only appended, never reordered.
	 */
	final List<Integer> layouts = new ArrayList<Integer>();

	/**
	 * Create a new Adapter
	 *
	 * @param adapters Adapters to be used
	 */
	public RecursiveAdapter(List<ModelDrivenBaseAdapter<? extends T>> adapters) {
		this.adapters.addAll(adapters);
		for (ModelDrivenBaseAdapter<? extends T> adapter : adapters)
			addLayout(adapter);
	}

	/**
	 * Create a new Adapter
	 *
	 * @param adapters Adapters to be used
	 */
	public RecursiveAdapter(ModelDrivenBaseAdapter<? extends T>... adapters) {
		Collections.addAll(this.adapters, adapters);
		for (ModelDrivenBaseAdapter<? extends T> adapter : adapters)
			addLayout(adapter);
	}

	/**
	 * Add a new sub-adapter
	 *
	 * @param adapter The adapter to be added
	 */
	public void addAdapter(ModelDrivenBaseAdapter<? extends T> adapter) {
		adapters.add(adapter);
		addLayout(adapter);
	}

	/**
	 * Add a new sub-adapter
	 *
	 * @param adapter  The adapter to be added
	 * @param position The position to add the adapter
	 */
	public void addAdapter(ModelDrivenBaseAdapter<? extends T> adapter, int position) {
		adapters.add(position, adapter);
		addLayout(adapter);
	}

	public void addView(View view) {
		adapters.add(new SingleViewAdapter<T>(view));
	}

	public void addView(Context context, int layout) {
		addView(LayoutInflater.from(context).inflate(layout, null));
	}

	public <U> void addView(Context context, U u, ModelDrivenViewProvider<U, ? extends View> viewProvider) {
		// Null recycled view and parent make the provider inflate a fresh view, with no layout
		// params taken from a parent.
		addView(viewProvider.recycle(LayoutInflater.from(context), null, null, u));
	}

	public void addView(View view, int pos) {
		adapters.add(pos, new SingleViewAdapter<T>(view));
	}

	public void addView(Context context, int layout, int pos) {
		addView(LayoutInflater.from(context).inflate(layout, null), pos);
	}

	public <U> void addView(Context context, U u, ModelDrivenViewProvider<U, ? extends View> viewProvider, int pos) {
		addView(viewProvider.recycle(LayoutInflater.from(context), null, null, u), pos);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ModelDrivenBaseAdapter<? extends T> adapter : adapters)
			count += adapter.getCount();

		return count;
	}

	@Override
	public Object getItem(int position) {
		return getAdapter(position).getItem(getSubIndex(position));
	}

	@Override
	public int getItemViewType(int position) {
		int layout = getAdapter(position).getLayout(getSubIndex(position));
		// A layout missing from layouts gives -1, which Android list views treat as
		// IGNORE_ITEM_VIEW_TYPE, so such rows are not recycled; SingleViewAdapter rows report
		// layout 0 and land here unless some sub-adapter lists 0.
		return layouts.indexOf(layout);
	}

	@Override
	public int getViewTypeCount() {
		// The framework needs at least one view type even when no sub-adapter supplies layouts.
		return Math.max(1, layouts.size());
	}

	@SuppressWarnings("RefusedBequest")
	@Nullable
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getAdapter(position).getView(getSubIndex(position), convertView, parent);

	}

	/**
	 * Adds the counts of the sub-adapters that come before countAdapter in the list.
	 */
	private int getSuperIndex(ModelDrivenBaseAdapter<? extends T> countAdapter, int index) {
		// Matching uses equals, so the first equal adapter ends the sum; with counts 2 and 3,
		// local position 1 in the second adapter becomes 2 + 1 = 3.
		for (ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
			if (countAdapter.equals(adapter))
				break;
			index += adapter.getCount();
		}

		return index;
	}

	/**
	 * With counts 2 and 3, index 3 skips the first adapter (3 - 2 = 1) and returns 1; an index at
	 * or past the total throws.
	 */
	public int getSubIndex(int index) {
		for (ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
			if (index >= adapter.getCount())
				index = index - adapter.getCount();
			else
				return index;
		}

		throw new ArrayIndexOutOfBoundsException();
	}

	/**
	 * Same walk as getSubIndex; the two must stay in step so delegated calls pair the right
	 * adapter with its local index.
	 */
	public ModelDrivenBaseAdapter<? extends T> getAdapter(int index) {
		for (ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
			if (index >= adapter.getCount())
				index = index - adapter.getCount();
			else
				return adapter;
		}

		throw new IndexOutOfBoundsException();
	}

	@Override
	public List<Integer> getLayouts() {
		return layouts;
	}

	@Override
	public int getLayout(int position) {
		return getAdapter(position).getLayout(getSubIndex(position));
	}

	@Override
	public RecursiveAdapter<T> setOnActionButtonClickedListener(final ItemAwareOnItemClickListener<? super T> listener) {
		for (final ModelDrivenBaseAdapter<? extends T> adapter : adapters)
			adapter.setOnActionButtonClickedListener(new ItemAwareOnItemClickListener<T>() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id, T model) {
					listener.onItemClick(parent, v, getSuperIndex(adapter, position), id, model);
				}
			});
		return this;
	}

	@Override
	public Object getItemForId(long itemId) {
		// Treats the id as a combined position, matching getItemId; ids outside 0 to count - 1
		// give null.
		long index = itemId;
		for (ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
			if (index >= 0 && index < adapter.getCount())
				return adapter.getItemForId(adapter.getItemId((int) index));
			index -= adapter.getCount();
		}

		return null;
	}

	@SuppressWarnings("RefusedBequest")
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are combined positions, which move when a sub-adapter's count changes.
		return false;
	}

	@Override
	public boolean isItem(int position) {
		return getAdapter(position).isItem(getSubIndex(position));
	}

	private void addLayout(ModelDrivenBaseAdapter<? extends T> adapter) {
		// SingleViewAdapter returns null here, so fixed views add no view types.
		if (adapter.getLayouts() == null)
			return;

		for (int i : adapter.getLayouts()) {
			if (!layouts.contains(i))
				layouts.add(i);
		}
	}

	@Override
	public void setEnabledPredicate(Predicate<? super T> enabledPredicate) {
		for (ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
			adapter.setEnabledPredicate(enabledPredicate);
		}
	}

	@SuppressWarnings("RefusedBequest")
	@Override
	public boolean isEnabled(int position) {
		return getAdapter(position).isEnabled(getSubIndex(position));
	}

	@Override
	public void notifyDataSetChanged() {
		for (ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
			adapter.notifyDataSetChanged();
		}
		// Sub-adapters are notified first so their counts are current when this adapter's
		// observers re-query.
		super.notifyDataSetChanged();
	}

	private final Filter filter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// One count per sub-adapter; with no sub-adapters the latch starts at zero and await
			// returns at once.
			final CountDownLatch latch = new CountDownLatch(adapters.size());
			for (ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
				adapter.getFilter().filter(constraint, new FilterListener() {
					@Override
					public void onFilterComplete(int count) {
						latch.countDown();
					}
				});
			}
			try {
				// Blocks this filter's worker thread until every sub-filter reports completion; an
				// interrupt ends the wait early.
				latch.await();
			} catch (InterruptedException ignored) {
			}
			// The sub-adapters hold the filtered data, so no results are needed and publishResults
			// only refreshes.
			return null;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			notifyDataSetChanged();
		}
	};

	@SuppressWarnings("RefusedBequest")
	@Override
	public Filter getFilter() {
		return filter;
	}
}

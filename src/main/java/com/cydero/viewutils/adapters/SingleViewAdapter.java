/*
 * Wraps one ready-made view as a one-row adapter, which RecursiveAdapter uses to place fixed views
 * between its sub-adapters. The row has no model item and no layout ID, and getView returns the
 * same view instance every time, ignoring convertView.
 */
package com.cydero.viewutils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.cydero.viewutils.Utils;
import com.cydero.viewutils.providers.ModelDrivenViewProvider;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class SingleViewAdapter<T> extends ModelDrivenBaseAdapter<T> {

	@SuppressWarnings("FieldCanBeLocal")
	private static final String TAG = SingleViewAdapter.class.getCanonicalName();
	private final View view;

	/**
	 * Create a new Adapter that displays a single view
	 *
	 * @param view The View to be displayed
	 */
	public SingleViewAdapter(View view) {
		this.view = view;
	}

	public <U> SingleViewAdapter(Context context, U u, ModelDrivenViewProvider<? super U, ? extends View> viewProvider) {
		// Null recycled view and parent make the provider inflate a new view and bind its click
		// listeners with u.
		this(viewProvider.recycle(LayoutInflater.from(context), null, null, u));
	}

	public SingleViewAdapter(Context context, int layout) {
		this(LayoutInflater.from(context).inflate(layout, null, false));
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItemForId(long itemId) {
		// Any id maps to the view, since the adapter has only one row.
		return view;
	}

	@Override
	public boolean isItem(int position) {
		return false;
	}

	@Override
	public int getLayout(int position) {
		// Layout 0 and a null layout list mean RecursiveAdapter registers no view type for this
		// row.
		return 0;
	}

	@Override
	public List<Integer> getLayouts() {
		return null;
	}

	@SuppressWarnings("RefusedBequest")
	@Nullable
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return view;
	}

	public SingleViewAdapter<T> setClickMap(Map<Integer, View.OnClickListener> clickMap) {
		// Listeners are set on the one shared view, so they apply wherever this row is shown.
		Utils.setClickMap(view, clickMap);
		return this;
	}

	private final Filter filter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			return null;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

		}
	};

	@SuppressWarnings("RefusedBequest")
	@Override
	public Filter getFilter() {
		// The filter does nothing and publishes nothing, so the single row is never filtered out.
		return filter;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}

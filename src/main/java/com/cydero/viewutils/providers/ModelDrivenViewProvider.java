/*
 * Base for objects that produce a view for a model item: recycle reuses a given view or inflates
 * the layout chosen by getLayout, passes it through reset, then binds the registered click
 * listeners to that item. Subclasses declare the layouts they may use in defineLayouts, which the
 * constructor copies into layouts.
 */
package com.cydero.viewutils.providers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.viewutils.Utils;
import com.cydero.viewutils.interfaces.ItemAwareOnClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class ModelDrivenViewProvider<Item, GenericView extends View> {
	protected final Map<Integer, ItemAwareOnClickListener<? super Item>> clickMap = new HashMap<Integer, ItemAwareOnClickListener<? super Item>>();
	protected final List<Integer> layouts = new ArrayList<Integer>();

	protected ModelDrivenViewProvider() {
		// Runs inside the superclass constructor, so defineLayouts must not rely on subclass
		// fields being set.
		for (final int i : defineLayouts())
			layouts.add(i);
	}

	protected abstract int[] defineLayouts();

	public abstract int getLayout(Item item);

	private GenericView inflate(LayoutInflater inflater, ViewGroup parent, int layoutRes) {
		// Unchecked cast: a layout whose root is not a GenericView fails with ClassCastException
		// where the result is used.
		return (GenericView) inflater.inflate(layoutRes, parent, false);
	}

	protected GenericView inflate(LayoutInflater inflater, ViewGroup parent, Item item) {
		return inflate(inflater, parent, getLayout(item));
	}

	public GenericView reset(GenericView view) {
		//do nothing
		return view;
	}

	public GenericView recycle(LayoutInflater inflater, @Nullable GenericView recycledView, ViewGroup parent, Item item) {
		// reset applies to reused and newly inflated views alike, before listeners are rebound for
		// the new item.
		final GenericView view = reset(recycledView == null ? inflate(inflater, parent, item) : recycledView);
		Utils.setClickMap(clickMap, item, view);
		return view;
	}

	public ModelDrivenViewProvider<Item, GenericView> setListener(int resId, ItemAwareOnClickListener<? super Item> listener) {
		clickMap.put(resId, listener);
		return this;
	}

	public ModelDrivenViewProvider<Item, GenericView> unsetListener(int resId) {
		clickMap.remove(resId);
		return this;
	}

	public List<Integer> getLayouts() {
		return layouts;
	}

	public GenericView recycleWithCast(LayoutInflater inflater, View recycledView, ViewGroup parent, Item item) {
		return recycle(inflater, (GenericView) recycledView, parent, item);
	}
}

/*
 * Extends the provider's recycle so that, after inflation or reuse, reset and click binding, the
 * view also receives the current item through setItem.
 */
package com.cydero.viewutils.providers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.viewutils.interfaces.Populatable;

public abstract class ModelDrivenPopulatableProvider<Item, GenericView extends View & Populatable<? super Item>> extends ModelDrivenViewProvider<Item, GenericView> {
	@Override
	public GenericView recycle(LayoutInflater inflater, GenericView recycledView, ViewGroup parent, Item item) {
		final GenericView view = super.recycle(inflater, recycledView, parent, item);
		view.setItem(item);
		return view;
	}
}

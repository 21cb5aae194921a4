package com.cydero.viewutils.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydero.viewutils.GroupComparator;
import com.cydero.viewutils.providers.ModelDrivenViewProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupableAdapterTest {

    /** Shows the item's text in a framework list row. */
    static class TextProvider<T> extends ModelDrivenViewProvider<T, TextView> {
        @Override
        protected int[] defineLayouts() {
            return new int[]{android.R.layout.simple_list_item_1};
        }

        @Override
        public int getLayout(T item) {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public TextView recycle(LayoutInflater inflater, TextView recycledView, ViewGroup parent, T item) {
            TextView view = super.recycle(inflater, recycledView, parent, item);
            view.setText(String.valueOf(item));
            return view;
        }
    }

    private final GroupComparator<String, Character> byInitial = new GroupComparator<String, Character>() {
        @Override
        public Character getGroup(String s) {
            return s.charAt(0);
        }

        @Override
        protected int groupCompare(Character lhs, Character rhs) {
            return lhs.compareTo(rhs);
        }

        @Override
        protected int itemCompare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }
    };

    private static List<String> rows(GroupableAdapter<?, ?, ?, ?> adapter, ViewGroup parent) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, parent)).getText().toString());
        }
        return rows;
    }

    @Test
    public void rowsFollowTheModel() {
        Context context = RuntimeEnvironment.getApplication();
        ViewGroup parent = new FrameLayout(context);
        List<String> model = new ArrayList<>(Arrays.asList("avocado", "apple", "banana"));
        GroupableAdapter<String, TextView, Character, TextView> adapter = new GroupableAdapter<>(context, model,
                new TextProvider<String>(), byInitial, new TextProvider<Character>());

        assertEquals(Arrays.asList("a", "avocado", "apple", "b", "banana"), rows(adapter, parent));
        assertEquals(false, adapter.isItem(3));

        model.add("cherry");
        model.add("aardvark");
        adapter.notifyDataSetChanged();

        assertEquals(Arrays.asList("a", "aardvark", "apple", "avocado", "b", "banana", "c", "cherry"), rows(adapter, parent));
        assertEquals("cherry", adapter.getTypedItem(7));
    }
}

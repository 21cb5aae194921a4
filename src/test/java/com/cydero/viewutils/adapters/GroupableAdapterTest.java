/*
 * Tests GroupableAdapter, which shows a flat model as rows with one header before each group.
 * TextProvider draws both items and group keys as their text, and byInitial groups strings by
 * first character, ordering groups and items alphabetically. The tests read rows back through
 * getView, check regrouping after the model changes, and check one header per group for unsorted
 * input. They also check that checked rows in a ModelDrivenListView survive a filter that hides
 * them. The filter helper waits for the published result and lays the list out again.
 */
package com.cydero.viewutils.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.viewutils.GroupComparator;
import com.cydero.viewutils.ModelDrivenListView;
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
            // The one row layout serves headers and items alike, since getLayout also returns it
            // for every item.
            return new int[]{android.R.layout.simple_list_item_1};
        }

        @Override
        public int getLayout(T item) {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public TextView recycle(LayoutInflater inflater, TextView recycledView, ViewGroup parent, T item) {
            // The base class inflates or reuses the row; String.valueOf lets a Character header
            // such as 'a' show as "a".
            TextView view = super.recycle(inflater, recycledView, parent, item);
            view.setText(String.valueOf(item));
            return view;
        }
    }

    /**
     * Groups by first character, so every model string must be non-empty. Headers sort by
     * character and items by natural string order.
     */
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

    /**
     * Builds every position with no view to reuse, headers included; the cast holds because both
     * providers produce TextViews.
     */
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

        // Trace: [avocado, apple, banana] gives groups a and b; sorting within a gives positions 0
        // "a", 1 apple, 2 avocado, 3 "b", 4 banana.
        assertEquals(Arrays.asList("a", "apple", "avocado", "b", "banana"), rows(adapter, parent));
        // Position 3 is the "b" header, not a model item.
        assertEquals(false, adapter.isItem(3));

        // The additions go into the same list passed to the constructor; after
        // notifyDataSetChanged the rows include them, regrouped and re-sorted.
        model.add("cherry");
        model.add("aardvark");
        adapter.notifyDataSetChanged();

        assertEquals(Arrays.asList("a", "aardvark", "apple", "avocado", "b", "banana", "c", "cherry"), rows(adapter, parent));
        // Header "c" sits at 6, so cherry is at 7.
        assertEquals("cherry", adapter.getTypedItem(7));
    }

    @Test
    public void aListOutOfGroupOrderGetsOneHeaderPerGroup() {
        Context context = RuntimeEnvironment.getApplication();
        GroupableAdapter<String, TextView, Character, TextView> adapter = new GroupableAdapter<>(context,
                Arrays.asList("banana", "apple", "blueberry"), new TextProvider<String>(), byInitial, new TextProvider<Character>());

        // banana and blueberry are not adjacent in the input yet share a single "b" header.
        assertEquals(Arrays.asList("a", "apple", "b", "banana", "blueberry"), rows(adapter, new FrameLayout(context)));
    }

    @Test
    public void aCheckedRowAFilterHidesStaysPickedThroughAnotherPickAndComesBackWhenTheFilterClears() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        ModelDrivenListView<String> listView = new ModelDrivenListView<>(context);
        // Multiple choice lets two rows stay checked at once.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        GroupableAdapter<String, TextView, Character, TextView> adapter = new GroupableAdapter<>(context,
                Arrays.asList("apple", "banana"), new TextProvider<String>(), byInitial, new TextProvider<Character>());
        // Keeps items whose text starts with the constraint.
        adapter.setFilterFunction((item, constraint) -> item.startsWith(constraint.toString()));
        listView.setModelDrivenAdapter(adapter);
        layout(listView);
        // Unfiltered rows are a, apple, b, banana, so position 3 is banana.
        listView.performItemClick(null, 3, adapter.getItemId(3)); // banana

        // "z" matches nothing, so after layout no rows remain and banana is hidden while checked.
        filter(listView, adapter, "z");
        assertEquals(0, listView.getChildCount());

        // With "a", only header a and apple remain, putting apple at position 1.
        filter(listView, adapter, "a");
        listView.performItemClick(null, 1, adapter.getItemId(1)); // apple
        // A null constraint is used here to clear the filter; all four rows return.
        filter(listView, adapter, null);
        assertEquals(Arrays.asList("a", "apple", "b", "banana"), rows(adapter, listView));
        // Banana, checked before it was hidden, is still checked alongside apple.
        assertTrue(listView.isItemChecked(1) && listView.isItemChecked(3));
        // Selection order follows the order of picking, so banana comes before apple.
        assertEquals(Arrays.asList("banana", "apple"), listView.getSelected());

        // clearChoices with the filter on also drops banana, which the filter hides.
        filter(listView, adapter, "a");
        listView.clearChoices();
        assertEquals(0, listView.getSelected().size());
    }

    /** Filters as a search box does (off the main thread), then lays the list out once the result is published. */
    private static void filter(ListView listView, GroupableAdapter<?, ?, ?, ?> adapter, String constraint) throws InterruptedException {
        // A one-element array lets the listener lambda record the publish.
        boolean[] published = {false};
        adapter.getFilter().filter(constraint, count -> published[0] = true);
        // Filtering runs on a worker thread and publishes through the main looper; this waits up
        // to 200 times 10 ms (2 s), idling the looper each round.
        for (int i = 0; i < 200 && !published[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(published[0]);
        layout(listView);
    }

    private static void layout(ListView listView) {
        // ListView builds child rows only on measure and layout, so getChildCount reflects the
        // filtered rows only after this.
        listView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 320, 480);
    }
}

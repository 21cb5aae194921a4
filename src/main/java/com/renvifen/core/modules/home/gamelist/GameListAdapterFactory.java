package com.renvifen.core.modules.home.gamelist;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cydero.viewutils.GroupComparator;
import com.cydero.viewutils.adapters.GroupableAdapter;
import com.cydero.viewutils.adapters.ModelDrivenBaseAdapter;
import com.cydero.viewutils.adapters.RecursiveAdapter;
import com.cydero.viewutils.adapters.SingleViewAdapter;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Utils;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class GameListAdapterFactory {

    public static ModelDrivenBaseAdapter newInstance(
            BaseActivity activity,
            @Nullable GameListHeaderView header,
            List<? extends GameListEntry> entries,
            GameListEntryView.OnGameListEntryActionListener listener) {

        GameListEntryViewProvider gameListEntryViewProvider = new GameListEntryViewProvider(listener);

        // Game over wins over turn: an entry that is both over and their turn falls into GameOver,
        // and anything that is neither is YourTurn.
        GroupComparator groupComparator = new GroupComparator<GameListEntry, AdapterGroup>() {
            @Override public AdapterGroup getGroup(GameListEntry entry) {
                if (entry.isGameOver()) { return AdapterGroup.GameOver; }
                if (entry.isTheirTurn()) { return AdapterGroup.TheirTurn; }
                return AdapterGroup.YourTurn;
            }
            // Groups compare by enum declaration order, so YourTurn lists first and GameOver last.
            @Override protected int groupCompare(AdapterGroup lhs, AdapterGroup rhs) { return lhs.compareTo(rhs); }
            @Override protected int itemCompare(GameListEntry lhs, GameListEntry rhs) {
                // Entry type decides first; the date comparator breaks ties only between entries
                // of the same type.
                return Utils.multiDimensionalCompare(lhs, rhs,
                        new Comparator<GameListEntry>() {
                            @Override public int compare(GameListEntry lhs, GameListEntry rhs) {
                                return lhs.getEntryType().compareTo(rhs.getEntryType());
                            }
                        },
                        new Comparator<GameListEntry>() {
                            @Override public int compare(GameListEntry lhs, GameListEntry rhs) {
                                // An entry with no moves uses its creation date, so A last moved
                                // at t=10 and B created at t=20 with no moves puts B before A.
                                Date leftDate = lhs.getLastMoveDate() == null ? lhs.getCreatedDate() : lhs.getLastMoveDate();
                                Date rightDate = rhs.getLastMoveDate() == null ? rhs.getCreatedDate() : rhs.getLastMoveDate();
                                return -leftDate.compareTo(rightDate); // reverse order
                            }
                        }
                );
            }
        };

        GameListHeaderCategoryHeaderViewProvider groupHeaderProvider = new GameListHeaderCategoryHeaderViewProvider();

        GroupableAdapter categoriesAdapter = new GroupableAdapter(
                activity, entries, gameListEntryViewProvider, groupComparator, groupHeaderProvider);

        // Create game list footer
        LayoutInflater inflater = LayoutInflater.from(activity);
        View footerView = inflater.inflate(R.layout.home_gamelist_footer, null, false);
        TextView copyrightText = (TextView) footerView.findViewById(R.id.copyrightText);
        copyrightText.setText(activity.getString(R.string.copyright, Config.VERSION));

        // It is final so the anonymous adapter below can refer to it.
        final ModelDrivenBaseAdapter categoryFooter = new SingleViewAdapter<>(activity, R.layout.home_gamelist_category_footer);

        // Add the footer to bottom of categories and put the game list footer under that.
        RecursiveAdapter adapter = new RecursiveAdapter<GameListEntry>(categoriesAdapter, new SingleViewAdapter(footerView)) {
            @Override
            public void notifyDataSetChanged() {
                // The check runs on every notifyDataSetChanged, so the category footer is absent
                // until the first call even when entries is non-empty.
                if (entries.isEmpty()) {
                    adapters.remove(categoryFooter);
                } else if (!adapters.contains(categoryFooter)) {
                    // Put it in front of the footer, and either behind the games list or the header
                    int location = header == null ? 1 : 2;
                    adapters.add(location, categoryFooter);
                }
                super.notifyDataSetChanged();
            }
        };

        if (header != null) {
            // The header goes in at index 0 after construction, which is what the index choice in
            // notifyDataSetChanged assumes.
            adapter.addAdapter(new SingleViewAdapter(header), 0);
        }

        return adapter;
    }

    /**
     * Declaration order is also the group sort order used above; the title is the label each group
     * carries.
     */
    public static enum AdapterGroup {
        YourTurn("Your Turn"), TheirTurn("Their Turn"), GameOver("Game Over");
        String title;

        AdapterGroup(String title) {
            this.title = title;
        }

        public String getTitle() {
            return this.title;
        }
    }
}

/*
 * Lists Facebook friends the user can start a game with, grouped under first-letter headers and
 * filtered from a search field in the options menu. onCreateView builds a GroupableAdapter over
 * displayedList. If Facebook is already authenticated it loads friends at once; otherwise it shows
 * a connect button whose success callback loads them. loadFacebookFriends keeps only contacts with
 * a positive id in contactList and copies them into displayedList, the list the adapter reads.
 * Tapping a contact creates a game and opens it; a game that is not created is ignored.
 */
package com.renvifen.core.modules.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.cydero.viewutils.GroupComparator;
import com.cydero.viewutils.ModelDrivenListView;
import com.cydero.viewutils.adapters.GroupableAdapter;
import com.cydero.viewutils.interfaces.FilterFunction;
import com.cydero.viewutils.providers.ModelDrivenViewProvider;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.ContactManager;
import com.renvifen.core.modules.invite.widgets.ContactView;
import com.renvifen.core.modules.login.ConnectContext;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.social.facebook.FacebookHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StartGameTabFragment extends BaseFragment {
    private static final String TAG = StartGameTabFragment.class.getCanonicalName();

    private ModelDrivenListView<Contact> listView;
    private View facebookButton;

    private GroupableAdapter<Contact, View, String, View> adapter;

    /**
     * contactList is replaced as a whole on each load, while displayedList is the object the
     * adapter holds, so it is cleared and refilled rather than reassigned.
     */
    List<Contact> contactList = new ArrayList<Contact>();
    // The list of things currently being shown in the list view, powered by the filter on the search bar at the top.
    List<Contact> displayedList = new ArrayList<Contact>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this flag onCreateOptionsMenu is never called and the search field is never
        // added.
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.invite_tab_fragment, container, false);

        listView = (ModelDrivenListView) v.findViewById(R.id.contactList);
        listView.setFastScrollEnabled(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        facebookButton = v.findViewById(R.id.connectToFacebook);

        facebookButton.setOnClickListener(facebookConnectOnClickListener);

        String sectionHeaderName = gimmeString(R.string.start_a_new_game);
        adapter = new GroupableAdapter<Contact, View, String, View>(getActivity(), displayedList, new ContactView.ContactViewProvider(sectionHeaderName), groupComparator, groupProvider);
        adapter.setFilterFunction(filterFunction);

        listView.setModelDrivenAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Section headers take positions in the list too; isItem keeps a header tap from
                // being read as a contact.
                if(adapter.isItem(position)) {
                    CreateGameDataSource.createGame(((Contact) adapter.getItem(position)).getUserId(), true, new CreateGameDataSource.GameCreateListener() {
                        @Override
                        public void onGameCreated(@NotNull String gameId) {
                            startActivity(new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent());
                        }

                        @Override
                        public void onGameNotCreated(CreateGameDataSource.GameNotCreatedReason reason) {

                        }
                    }, Enums.StartContext.Friend);
                }
            }
        });

        // Only one of the two is shown: the friend list when already authenticated, the connect
        // button otherwise.
        if (FacebookHelper.getInstance().isAuthenticated()) {
            facebookButton.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            loadFacebookFriends();
        } else {
            facebookButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        return v;
    }

    private View.OnClickListener facebookConnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FacebookConnectHelper.connect(getActivity(), new FacebookConnectHelper.OnConnectListener() {
                @Override
                public void onConnect() {
                    // Friends are loaded only after a successful connect; cancelling leaves the
                    // screen as it was.
                    loadFacebookFriends();
                }

                @Override
                public void onCancel() {
                }
            }, ConnectContext.INVITE_FRIENDS);
        }
    };

    private void loadFacebookFriends() {
        showSpinner(R.string.loading);
        ContactManager.getInstance().fetchFacebookContacts(new ContactManager.ContactListener() {
            @Override
            public void onContactsLoaded(List<? extends Contact> contacts) {
                hideSpinner();
                // Contacts with an id of zero or below are dropped before anything is shown.
                contactList = FP.filter(new Predicate<Contact>() {
                    @Override
                    public boolean apply(Contact contact) {
                        return contact.getId() > 0;
                    }
                }, contacts);

                displayedList.clear();
                displayedList.addAll(contactList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Every header uses the same layout; recycle writes the group string, the first letter from
     * groupComparator, into its text view.
     */
    private final ModelDrivenViewProvider<String, View> groupProvider = new ModelDrivenViewProvider<String, View>() {
        @Override
        public View recycle(LayoutInflater inflater, @Nullable View r, ViewGroup viewGroup, String s) {
            View header = super.recycle(inflater, r, viewGroup, s);
            final TextView headerText = (TextView) header.findViewById(R.id.headerText);
            headerText.setText(s);
            return header;
        }

        @Override
        protected int[] defineLayouts() {
            return new int[]{R.layout.home_gamelist_category_header};
        }

        @Override
        public int getLayout(String s) {
            return R.layout.home_gamelist_category_header;
        }
    };

    /**
     * A contact matches when any space-separated word of its lowercased name starts with the
     * lowercased query. For "Ann Lee" the words are ["ann", "lee"], so the query "Le" matches
     * through "lee" but "nn" matches neither word.
     */
    private final FilterFunction<Contact> filterFunction = new FilterFunction<Contact>() {
        @Override
        public boolean filter(Contact model, final CharSequence constraint) {
            final Predicate<String> nameStartsWithS = new Predicate<String>() {
                @Override
                public boolean apply(String s) {
                    return s.startsWith(constraint.toString().toLowerCase());
                }
            };

            Predicate<Contact> startWith = new Predicate<Contact>() {
                @Override
                public boolean apply(Contact o) {
                    String name = o.getName().toLowerCase();
                    List<String> nameList = Arrays.asList(name.split(" "));
                    return FP.find(nameStartsWithS, nameList) != null;
                }
            };
            return startWith.apply(model);
        }
    };

    /**
     * The group is the first character of the name as written, not lowercased, so "anna" and
     * "Anna" fall under different headers; groups sort by String.compareTo, which puts uppercase
     * letters before lowercase. A non-empty name is assumed.
     */
    private final GroupComparator<Contact, String> groupComparator = new GroupComparator<Contact, String>() {
        @Override
        public String getGroup(Contact contact) {
            return contact.getName().substring(0, 1);
        }

        @Override
        protected int groupCompare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }

        @Override
        protected int itemCompare(Contact lhs, Contact rhs) {
            // Within one group contacts keep the order defined by Contact's own compareTo.
            return lhs.compareTo(rhs);
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.invite_menu, menu);
        // The send action is dropped from this menu and share is moved into the overflow menu.
        menu.removeItem(R.id.action_send);
        menu.findItem(R.id.menu_item_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint(getActivity().getString(R.string.name));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change to the query re-filters the adapter through filterFunction;
                // submitting returns false so the SearchView keeps its default handling.
                adapter.getFilter().filter(newText);
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onNewIntent(Intent data) {
    }
}

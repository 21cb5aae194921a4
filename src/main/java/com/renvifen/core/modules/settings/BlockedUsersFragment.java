/*
 * Lets the signed-in user view, add and remove entries in a server-side block list. onCreateView
 * finds the list, search box and search button, and onViewCreated, which the fragment lifecycle
 * runs afterwards, attaches the adapter and listeners and fetches the list. Blocking starts from
 * the search button, the keyboard action in the search box or the action-bar SearchView, and
 * unblocking starts from a long press on a row. Each request shows the spinner, and each response
 * handler either hides it or calls loadBlockList, whose handler hides it after refilling the
 * adapter.
 */
package com.renvifen.core.modules.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.login.validators.UserValidator;
import com.renvifen.core.modules.settings.api.BlockListAddRequest;
import com.renvifen.core.modules.settings.api.BlockListDeleteRequest;
import com.renvifen.core.modules.settings.api.BlockListItem;
import com.renvifen.core.modules.settings.api.BlockListRequest;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.widgets.FontTextView;

import java.util.ArrayList;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class BlockedUsersFragment extends BaseFragment {
  /**
   * Shape of the data returned by the block-add call; only getName is read, to build the
   * confirmation toast.
   */
  private static class ResponseDto {
    private long id;
    private String name;
    private String pictureUrlSmall;
    private String pictureUrlMedium;
    private Date created;

    public long getId() {
      return id;
    }

    public String getName() {
      return name;
    }

    public String getPictureUrlSmall() {
      return pictureUrlSmall;
    }

    public String getPictureUrlMedium() {
      return pictureUrlMedium;
    }

    public Date getCreated() {
      return created;
    }
  }

  /**
   * Shows one row per blocked user, or a single placeholder row when the list is empty, so the
   * ListView is never blank.
   */
  private class BlockListAdapter extends BaseAdapter {
    private ArrayList<BlockListItem> blockedUsers = new ArrayList<BlockListItem>();
    private final LayoutInflater inflater;

    public BlockListAdapter(final Context context) {

      this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the backing list by reference, so callers must call notifyDataSetChanged
     * afterwards, as the list handler does.
     */
    public void setBlockedUsers(final ArrayList<BlockListItem> blockedUsers) {
      this.blockedUsers = blockedUsers;
    }

    @Override
    public int getCount() {
      // An empty list still reports one item, the placeholder: zero users gives a count of 1, and
      // three users gives 3.
      return this.blockedUsers.isEmpty() ? 1 : this.blockedUsers.size();
    }

    @Nullable
    @Override
    public Object getItem(final int position) {
      // Returns null for the placeholder row so the long-click handler can tell it apart from a
      // real user.
      if (this.blockedUsers.isEmpty()) {
        return null;
      } else {
        return this.blockedUsers.get(position);
      }
    }

    @Override
    public long getItemId(final int position) {
      return 0;
    }

    @Override
    public int getItemViewType(final int position) {
      // IGNORE_ITEM_VIEW_TYPE keeps the placeholder view out of recycling, so it is never passed
      // back as convertView for a user row.
      return this.blockedUsers.isEmpty() ? IGNORE_ITEM_VIEW_TYPE : 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
      // The placeholder is inflated fresh each time rather than reused.
      if (this.blockedUsers.isEmpty()) {
        return this.inflater.inflate(R.layout.blocked_users_empty, parent, false);
      }
      // Recycled rows are reused; only the name, secondary text and avatar are rebound below.
      if (convertView == null) {
        convertView = this.inflater.inflate(R.layout.invite_contact, parent, false);
      }
      final BlockListItem blockListItem = this.blockedUsers.get(position);
      ((FontTextView) convertView.findViewById(R.id.nameText)).setText(blockListItem.getName());
      ((FontTextView) convertView.findViewById(R.id.extraText)).setText("");
      Avatars.setAvatar((ImageView) convertView.findViewById(R.id.profilePicture),
          blockListItem.getPictureUrlSmall(),
          blockListItem.getId());
      return convertView;
    }
  }

  private EditText username;
  private ListView blockedList;
  private ImageButton searchButton;
  private BlockListAdapter adapter;
  /**
   * Receives the full block list. The TypeToken carries the generic type
   * APIResponse<ArrayList<BlockListItem>>, which a plain class literal cannot express because of
   * type erasure.
   */
  private TypedAsyncHttpResponseHandler<ArrayList<BlockListItem>> blockListResponseHandler = new TypedAsyncHttpResponseHandler<ArrayList<BlockListItem>>(
      new TypeToken<APIResponse<ArrayList<BlockListItem>>>() {
      }) {
    @Override
    public void onSuccess(final APIResponse<ArrayList<BlockListItem>> response) {
      BlockedUsersFragment.this.adapter.setBlockedUsers(response.getData());
      BlockedUsersFragment.this.adapter.notifyDataSetChanged();
      hideSpinner();
    }

    // On failure or error the adapter keeps its previous contents; only the spinner is hidden.
    @Override
    public void onFailure(final APIResponse response) {
      hideSpinner();
    }

    @Override
    public void onError(final Throwable e) {
      hideSpinner();
    }
  };
  /**
   * Handles the block-add reply. On success it reloads the list from the server instead of
   * inserting the new entry locally.
   */
  private TypedAsyncHttpResponseHandler<ResponseDto> blockListAddResponseHandler = new TypedAsyncHttpResponseHandler<ResponseDto>(
      new TypeToken<APIResponse<ResponseDto>>() {
      }) {
    @Override
    public void onSuccess(final APIResponse<ResponseDto> response) {
      // The spinner is not hidden here: loadBlockList shows it again, and its handler hides it
      // once the refreshed list arrives.
      loadBlockList();
      BlockedUsersFragment.this.username.setText("");
      // The toast uses the name the server returned, not the text that was typed.
      SafeToast.show(getActivity().getString(R.string.user_has_been_blocked,
          response.getData().getName()), Toast.LENGTH_SHORT);
    }

    @Override
    public void onFailure(final APIResponse<ResponseDto> response) {
      hideSpinner();
      // Shows the server's error message and leaves the typed username in the box.
      SafeToast.show(response.getErrorMessage(), Toast.LENGTH_SHORT);
    }

    @Override
    public void onError(final Throwable e) {
      hideSpinner();
    }
  };
  /**
   * Delete replies are handled by status code with no typed payload. Success reloads the list, and
   * that reload ends the spinner.
   */
  private TypedAsyncHttpResponseHandler blockListDeleteResponseHandler = new DefaultHttpResponseHandler() {
    @Override
    public void onSuccess(final int statusCode, @Nullable final String content) {
      loadBlockList();
    }

    @Override
    public void onFailure(final int statusCode, @Nullable final String content) {
      hideSpinner();
    }

    @Override
    public void onError(final Throwable e) {
      hideSpinner();
    }
  };
  private OnClickListener searchButtonListener = new OnClickListener() {
    @Override
    public void onClick(final View view) {
      blockUser(BlockedUsersFragment.this.username.getText().toString());
    }
  };

  private OnItemLongClickListener blockedListLongClickListener = new OnItemLongClickListener() {

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent,
        final View view,
        final int position,
        final long id) {
      // The placeholder row yields null here, so long-pressing the empty-list message sends no
      // request.
      final BlockListItem item = (BlockListItem) BlockedUsersFragment.this.adapter.getItem(position);
      if (item == null) {
        return false;
      }

      // Unblocks the user id stored in the row, on behalf of the signed-in user's id.
      final BlockListDeleteRequest blockListDeleteRequest = new BlockListDeleteRequest(BlockedUsersFragment.this.prefs.getUserId(),
          item.getId());
      APIAsyncClient.run(blockListDeleteRequest.toAPIRequest(),
          BlockedUsersFragment.this.blockListDeleteResponseHandler);
      showSpinner();

      return false;
    }

  };

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Built here with the hosting activity as its Context; blockedList was already set by
    // onCreateView.
    this.adapter = new BlockListAdapter(getActivity());
    this.blockedList.setAdapter(this.adapter);
    this.blockedList.setOnItemLongClickListener(this.blockedListLongClickListener);
    // The editor action in the search box blocks the typed name, the same as the search button.
    this.username.setOnEditorActionListener(new OnEditorActionListener() {

      @Override
      public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Only act once per key press: swallow the down event and block on the up/IME action
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
          return true;
        } else {
          blockUser(BlockedUsersFragment.this.username.getText().toString());
          return true;
        }
      }
    });
    this.searchButton.setOnClickListener(this.searchButtonListener);
    // The list is fetched each time the view is created, including when the view is rebuilt.
    loadBlockList();

  }

  @Override
  public View onCreateView(final LayoutInflater inflater,
      final ViewGroup container,
      final Bundle savedInstanceState) {
    final View view;

    // Needed so onCreateOptionsMenu is called and the SearchView is added to the action bar.
    setHasOptionsMenu(true);

    if (Config.isLargeTablet()) {
      view = inflater.inflate(R.layout.settings_blocked_user_fragment, container, false);
    } else {
      view = inflater.inflate(R.layout.settings_blocked_user_fragment, container, false);
    }

    this.blockedList = (ListView) view.findViewById(R.id.blockedList);
    this.searchButton = (ImageButton) view.findViewById(R.id.searchButton);
    this.username = (EditText) view.findViewById(R.id.userSearchBox);
    // The inline search row is forced visible on large tablets; on other devices its visibility
    // comes from the layout.
    if (Config.isLargeTablet()) {
      view.findViewById(R.id.searchLayout).setVisibility(View.VISIBLE);
    }
    return view;
  }

  /**
   * Checks the name locally with UserValidator first, so an invalid name only produces a toast and
   * sends no request. A valid name sends the add request for the signed-in user and shows the
   * spinner until a handler responds.
   */
  private void blockUser(final String username) {
    if (!UserValidator.isValidUsername(username)) {
      SafeToast.show(R.string.invalid_username, Toast.LENGTH_SHORT);
    } else {
      final BlockListAddRequest blockListAddRequest = new BlockListAddRequest(this.prefs.getUserId(),
          username);
      APIAsyncClient.run(blockListAddRequest.toAPIRequest(), this.blockListAddResponseHandler);
      showSpinner();
    }
  }

  private void loadBlockList() {
    // Shows the spinner before sending; blockListResponseHandler hides it on success, failure and
    // error.
    showSpinner();
    final BlockListRequest blockListRequest = new BlockListRequest(this.prefs.getUserId());
    APIAsyncClient.run(blockListRequest.toAPIRequest(), this.blockListResponseHandler);
  }

  @Override
  public void onNewIntent(final Intent intent) {
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
    inflater.inflate(R.menu.blocked_users_menu, menu);
    // The cast expects action_search to have a SearchView as its action view.
    final MenuItem item = menu.findItem(R.id.action_search);
    final SearchView searchItem = (SearchView) item.getActionView();
    searchItem.setQueryHint(getActivity().getString(R.string.username));
    searchItem.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(final String query) {
        // Submitting blocks the query, then clears the text without resubmitting it and collapses
        // the search field.
        blockUser(query);
        searchItem.setQuery("", false);
        item.collapseActionView();
        return true;
      }

      @Override
      public boolean onQueryTextChange(final String newText) {
        // Returning false leaves typing to the SearchView's default handling; no request is sent
        // until the query is submitted.
        return false;
      }
    });
    super.onCreateOptionsMenu(menu, inflater);
  }

}

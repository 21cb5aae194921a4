/*
 * Shows the aid inbox as one list over the accepted and requested lists of the manager singleton,
 * and wires each row's button and an accept-all button to AidInboxManager actions. The fragment
 * registers on the app event bus in onCreateView and unregisters in onDestroyView. In between,
 * each AidInboxChangeEvent redraws the list and raises the gift high-water counts. Manager
 * listener callbacks add to sent totals in a Params object, which is logged once when the view is
 * destroyed. Without a Facebook session, a blocking dialog sends the user to log in or away.
 */
package com.renvifen.core.social.aid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.cydero.core.EventBusCallable;
import com.cydero.viewutils.adapters.ModelDrivenListAdapter;
import com.cydero.viewutils.adapters.RecursiveAdapter;
import com.cydero.viewutils.interfaces.ItemAwareOnClickListener;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.login.LoginFlow;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.social.aid.api.dto.AcceptedDto;
import com.renvifen.core.social.aid.api.dto.RequestedDto;
import com.renvifen.core.social.aid.api.dto.SuggestedDto;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class AidInboxFragment extends BaseFragment {
    private static final String TAG = AidInboxFragment.class.getCanonicalName();

    /**
     * Intent extra key for a SurfacedFrom value. onNewIntent stores that value's analytics tag as
     * SurfacingReason in params.
     */
    public static final String SURFACED_FROM = "com.renvifen.core.social.aid.aidinboxfragment.extra.surfacedfrom";

    private ListView mListView;
    private ViewGroup mHeader;
    private Button mAcceptAll;
    /**
     * These three fields hold the very list objects the manager fills in place. After an
     * AidInboxChangeEvent the adapter therefore only needs notifyDataSetChanged, not new data.
     */
    private List<AcceptedDto> mAccepted;
    private List<RequestedDto> mRequested;
    private List<SuggestedDto> mSuggested;
    private ViewGroup mFooter;
    private BaseAdapter mAdapter;
    /**
     * Analytics counters for this view's lifetime, built in onCreateView and logged once in
     * onDestroyView. onNewIntent and the two listeners write into it, so they rely on onCreateView
     * having run.
     */
    private Params params;

    @Override
    public void onNewIntent(Intent intent) {
        SurfacedFrom surfacedFrom = (SurfacedFrom) intent.getSerializableExtra(SURFACED_FROM);
        // A missing extra, or a null value, leaves SurfacingReason unset.
        if (surfacedFrom != null) {
            params.put("SurfacingReason", surfacedFrom.getAnalyticsTag());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This registration is paired with the unregister in onDestroyView. Events that arrive
        // before onViewCreated sets the adapter are skipped by the null check in
        // onEventMainThread.
        Application.getEventBus().register(this);
        View v = inflater.inflate(R.layout.request_inbox_fragment, null);
        mListView = (ListView) v.findViewById(R.id.listView);
        mAcceptAll = (Button) v.findViewById(R.id.acceptAll);
        // The three sent totals start at zero so increment can add to them; the gift counts are
        // set by updateParams.
        params = new Params()
            .put("TotalSent", 0)
            .put("TotalSentReceived", 0)
            .put("TotalSentRequested", 0);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lists must be fetched before updateParams and getAdapter, because both read them.
        mAccepted = AidInboxManager.getInstance().getAccepted();
        mRequested = AidInboxManager.getInstance().getRequested();
        mSuggested = AidInboxManager.getInstance().getSuggested();
        updateParams();
        mAdapter = getAdapter(view.getContext());
        mListView.setAdapter(mAdapter);

        mAcceptAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Accepts every received item, then sends aid to those senders and to all
                    // requesters; the two listeners add to the sent totals. A FragmentException
                    // from this call is logged and the tap has no effect.
                    AidInboxManager.getInstance().respondToAll(getCheckedActivity(), acceptListener, sendListener);
                } catch (FragmentException e) {
                    Timber.e(e, "TEXT");
                }
            }
        });

        // Without a Facebook session the inbox actions cannot run, so a non-cancelable dialog
        // makes the user either log in or leave.
        if (!FacebookHelper.getInstance().isAuthenticated()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setMessage(R.string.aid_connect_to_facebook_message);

            builder.setPositiveButton(R.string.aid_connect_to_facebook_dialog_positive_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginFlow facebookLoginFlow = LoginFlow.constructFacebookLoginFlow(getActivity(), new LoginFlow.OnCompleteListener() {
                            @Override
                            public void onComplete() {
                                // After login, a fresh inbox is opened through the aidInbox.VIEW
                                // intent only if the session now exists. In both cases this
                                // instance is backed out of, so an inbox built without a session
                                // does not stay on screen.
                                if (FacebookHelper.getInstance().isAuthenticated()) {
                                    Intents.Builder builder = new Intents.Builder("aidInbox.VIEW");
                                    startActivity(builder.toIntent());
                                }
                                getActivity().onBackPressed();
                            }
                        });
                        facebookLoginFlow.forceStart();
                    }
                }
            );
            builder.setNegativeButton(R.string.aid_connect_to_facebook_dialog_negative_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining login leaves the inbox.
                        getActivity().onBackPressed();
                    }
                }
            );
            builder.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showTitle(true, R.string.action_bar_title_aid_inbox);
    }

    @Override
    public void onPause() {
        // The title is hidden before super.onPause, the reverse of onResume, which shows it after
        // super.onResume.
        showTitle(false, 0);
        super.onPause();
    }

    /**
     * Only successful accepts count, and each adds to both TotalSentReceived and TotalSent. For
     * example, 3 accepted and 1 failed raises both by 3.
     */
    private AidInboxManager.AcceptAidListener acceptListener = new AidInboxManager.AcceptAidListener() {
        @Override
        public void onComplete(@NotNull List<AcceptedDto> accepted, @NotNull List<AcceptedDto> failed) {
            increment("TotalSentReceived", accepted.size());
            increment("TotalSent", accepted.size());
        }
    };

    /**
     * Counts sent requests. helpAndAsk on one item raises TotalSentRequested and TotalSent by 1,
     * while respondToAll reports the whole requested list, so 4 items add 4 to each.
     */
    private AidInboxManager.SendAidListener sendListener = new AidInboxManager.SendAidListener() {
            @Override
            public void onComplete(@NotNull List<RequestedDto> sent) {
                increment("TotalSentRequested", sent.size());
                increment("TotalSent", sent.size());
            }
    };

    private BaseAdapter getAdapter(Context context) {
        // Each adapter is bound to one manager list and its AidInboxView provider; the row view
        // with id button triggers that row's action.
        ModelDrivenListAdapter<AcceptedDto, AidInboxView> ack = new ModelDrivenListAdapter<AcceptedDto, AidInboxView>(context, mAccepted, new AidInboxView.AcceptedViewProvider());
        ModelDrivenListAdapter<RequestedDto, AidInboxView> ask = new ModelDrivenListAdapter<RequestedDto, AidInboxView>(context, mRequested, new AidInboxView.RequestedViewProvider());
        ModelDrivenListAdapter<SuggestedDto, AidInboxView> ask2 = new ModelDrivenListAdapter<SuggestedDto, AidInboxView>(context, mSuggested, new AidInboxView.SuggestedViewProvider());

        ack.setClickListener(R.id.button, new ItemAwareOnClickListener<AcceptedDto>() {
            @Override
            public void onClick(AcceptedDto item, View view, View source) {
                try {
                    // Accepts this one item and, if that succeeds, sends a thank-you to its
                    // sender.
                    AidInboxManager.getInstance().acceptAndThank(getCheckedActivity(), acceptListener, item);
                } catch (FragmentException e) {
                    Timber.e(e, "TEXT");
                }
            }
        });
        ask.setClickListener(R.id.button, new ItemAwareOnClickListener<RequestedDto>() {
            @Override
            public void onClick(RequestedDto item, View view, View source) {
                try {
                    // Sends aid back to this requester; the item leaves the manager's list only
                    // after the backend confirms.
                    AidInboxManager.getInstance().helpAndAsk(getCheckedActivity(), sendListener, item);
                } catch (FragmentException e) {
                    Timber.e(e, "TEXT");
                }
            }
        });
        ask2.setClickListener(R.id.button, new ItemAwareOnClickListener<SuggestedDto>() {
            @Override
            public void onClick(SuggestedDto item, View view, View source) {
                try {
                    // Asks this suggested friend for aid; no analytics counter changes.
                    AidInboxManager.getInstance().requestAid(getCheckedActivity(), item);
                } catch (FragmentException e) {
                    Timber.e(e, "TEXT");
                }
            }
        });
        // The list shows the accepted rows and the requested rows through one combined adapter.
        return new RecursiveAdapter<AcceptedDto>(
                ack,
                ask
        );
    }

    @Override
    public void onDestroyView() {
        // Unregistering comes first so no change event reaches a view being torn down. The manager
        // is then refreshed so the next inbox starts from fresh data, and the counters are logged
        // once per view.
        Application.getEventBus().unregister(this);
        AidInboxManager.getInstance().update();
        Application.getAnalytics().log(Analytics.AidInbox, params);
        super.onDestroyView();
    }

    @EventBusCallable
    public void onEventMainThread(AidInboxManager.AidInboxChangeEvent event) {
        // Skips events that arrive before onViewCreated has built the adapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            updateParams();
        }
    }

    /**
     * Keeps the largest list sizes seen as high-water marks. An inbox that opens with 5 received
     * items keeps GiftsReceived at 5 after the user accepts 2 and the list drops to 3.
     */
    private void updateParams() {
        int ack = params.getInt("GiftsReceived");
        if (mAccepted.size() > ack) {
            params.put("GiftsReceived", mAccepted.size());
        }
        int ask = params.getInt("GiftsRequested");
        if (mRequested.size() > ask) {
            params.put("GiftsRequested", mRequested.size());
        }
    }

    /**
     * Adds to the current value; for example, TotalSent 2 plus 3 becomes 5.
     */
    private void increment(String paramName, int value) {
        int oldValue = params.getInt(paramName);
        params.put(paramName, oldValue + value);
    }

    /**
     * The source that led to the aid inbox being surfaced to the user.
     */
    public enum SurfacedFrom {
        UNKNOWN(""),
        MAIN_MENU("inboxtap"),
        END_OF_TURN_OVERLAY("eototap"),
        MAIN_MAIN_AUTO_SHOW("mainmenu_autoshow"),
        DEEPLINK("deeplink");

        /**
         * Fixed per constant and stored as SurfacingReason in the inbox analytics.
         */
        private String analyticsTag;

        private SurfacedFrom(String analyticsTag) {
            this.analyticsTag = analyticsTag;
        }

        public String getAnalyticsTag() {
            return analyticsTag;
        }
    }
}

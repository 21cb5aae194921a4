/*
 * Shows four opponent slots that pulse while a suggested-user list is awaited, then fills them and
 * records the player's pick. onViewCreated registers a listener with SuggestedUsersManager and
 * starts a loop that fades each slot's cover image in turn. A successful response, or the third
 * failure, schedules the loop to stop; when it stops, the slots are filled with users or the
 * random choice is taken. A pick, from a slot button or the random-buddy text, is stored once in a
 * static field that FirstOpponentSelectionController reads. It is also logged to analytics and
 * passed on through FlowManager.
 */
package com.renvifen.core.modules.newUserExperience;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;
import com.renvifen.core.modules.home.api.GameDataSource;
import com.renvifen.core.modules.home.api.SuggestedUsersManager;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.animations.StretchedSinusoidPulseInterpolator;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class FirstOpponentSelectionFragment extends BaseFragment {
    
    private static final int MAXIMUM_RETRIES = 3;
    
    private static final String TAG = FirstOpponentSelectionFragment.class.getCanonicalName();
    /**
     * Static so the controller can read the pick after this fragment is gone; null means a random
     * opponent. It keeps its value until the next selection overwrites it.
     */
    private static SuggestedUser firstOpponentSuggestedUser = null;
    /**
     * Delay in ms between a response arriving and the pulsing stopping. The failure path uses the
     * same delay.
     */
    private static final long animationStopDelay = 2500;

    /**
     * Holds the four slots in bind order, not id order. Index 0 wraps opponent1SelectionView, 1
     * wraps opponent3, 2 wraps opponent2 and 3 wraps opponent0. Suggested users and pulses both
     * follow this order.
     */
    List<FirstOpponentSelectionView> firstOpponentSelectionViewList;
    TextView randomBuddyTextView;
    private View animatedView0;
    private View animatedView1;
    private View animatedView2;
    private View animatedView3;
    /**
     * Counts the slots built so far; its parity picks each slot's cover colour.
     */
    private int firstOpponentSelectionViewCount = 0;
    /**
     * Counts failed fetches; when it reaches MAXIMUM_RETRIES the screen falls back to a random
     * opponent.
     */
    private int fetchSuggestedOpponentsAttempts = 0;
    /**
     * Set by the first pick. Later picks return early, including the fallback that runs after the
     * animation ends.
     */
    private boolean opponentSelected = false;
    /**
     * Read only once the animation loop stops, to choose between filling the slots and the random
     * fallback.
     */
    private boolean requestSucceeded;
    
    List<SuggestedUser> suggestedUserList = null;
    
    /**
     * Checked before each pulse. Once it is false the loop ends and onAnimationEnd runs a single
     * time.
     */
    private boolean animationShouldContinue = true;
    private Handler stopAnimationHandler;
    
    //the interpolator pulses each animation in and out. Four we use sequentially.
    private AlphaAnimation alphaAnimation0;
    private AlphaAnimation alphaAnimation1;
    private AlphaAnimation alphaAnimation2;
    private AlphaAnimation alphaAnimation3;
    /**
     * Each pulse lasts one period and the next starts one period later, so the slots pulse back to
     * back and a full cycle of four takes 2 seconds.
     */
    private static final long period = 500;
    private static final float power = .375f;
    private static final int opponentCount = 4;
    private int currentAnimation = 0;
    private Handler animationHandler;
    
    
    private static final int topLeft = 1;
    private static final int bottomLeft = 3;
    private static final int topRight = 2;
    private static final int bottomRight = 4;
    /**
     * Analytics position logged for the random choice, outside the 0 to 3 that the slots log.
     */
    private static final int random = 5;
    
    public FirstOpponentSelectionFragment()
    {
    }
    
    @Override
    public boolean onBackPressed() {
        return true;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
    	
    	// Given a non-null container, the two-argument inflate attaches the layout to it and
    	// returns the container rather than the layout root.
    	if (Config.isLargeTablet()) {
    		view = inflater.inflate(R.layout.first_opponent_selection_fragment, container, false);
    	} else { 
    		view = inflater.inflate(R.layout.first_opponent_selection_fragment, container);
    	}
    	
		firstOpponentSelectionViewList = new ArrayList<FirstOpponentSelectionView>();
		
		// List slot i is bound to the view whose id index is order[i], and that index becomes the
		// slot's analytics position. For example, list slot 0 logs position 1.
		int[] order = {1, 3, 2, 0};
		//bind views and store into data structure
		for (int i = 0; i < opponentCount; i++) {
			int orderIndex = order[i];
			View v = view.findViewById(idForFirstOpponentSelectionViewAtIndex(orderIndex));

	        if (v != null && v instanceof RelativeLayout) {
	        	RelativeLayout relativeLayout = (RelativeLayout)v;
		        
		        FirstOpponentSelectionView firstOpponentSelectionView = new FirstOpponentSelectionView(relativeLayout, orderIndex);
		        
		        firstOpponentSelectionViewList.add(firstOpponentSelectionView);
	        } else {
	        	// A slot view that is missing or is not a RelativeLayout stops the screen with a
	        	// RuntimeException.
	        	throwRuntimeException(String.format("Could not find first opponent selection view at index %d", orderIndex));
	        }
		}
		
		randomBuddyTextView = (TextView)view.findViewById(R.id.randomBuddyTextView);

		
        return view;
    }
    
    @Override
    public void onNewIntent(Intent i) {
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
    	//store animated views in an easily accessible place
    	animatedView0 = firstOpponentSelectionViewList.get(0).coverImageView;
    	animatedView1 = firstOpponentSelectionViewList.get(1).coverImageView;
    	animatedView2 = firstOpponentSelectionViewList.get(2).coverImageView;
    	animatedView3 = firstOpponentSelectionViewList.get(3).coverImageView;
    	
    	// All four animations share one interpolator. Each runs alpha from 0 to 1 over one period,
    	// and the interpolator supplies the pulse shape.
    	StretchedSinusoidPulseInterpolator interpolator = new StretchedSinusoidPulseInterpolator(power);
    	
    	//instantiate the four alpha animations
    	alphaAnimation0 = new AlphaAnimation(0f, 1f);
    	alphaAnimation0.setDuration(period);
    	alphaAnimation0.setInterpolator(interpolator);
    	
    	alphaAnimation1 = new AlphaAnimation(0f, 1f);
    	alphaAnimation1.setDuration(period);
    	alphaAnimation1.setInterpolator(interpolator);
    	
    	alphaAnimation2 = new AlphaAnimation(0f, 1f);
    	alphaAnimation2.setDuration(period);
    	alphaAnimation2.setInterpolator(interpolator);
    	
    	alphaAnimation3 = new AlphaAnimation(0f, 1f);
    	alphaAnimation3.setDuration(period);
    	alphaAnimation3.setInterpolator(interpolator);
    	
    	animationHandler = new Handler();
    	
    	// Only registers the response listener. Nothing here starts a fetch; the only fetch call
    	// is in the retry branch.
    	requestSuggestedUserList();
    	
		//begin animations
		tryToStartNextAnimation();
		
		randomBuddyTextView.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			
            // Clearing the flag ends the loop, so onAnimationEnd still runs later. By then
            // opponentSelected is already set, so its random fallback returns early, but a
            // successful list is still shown in the slots.
            animationShouldContinue = false;
            useRandomBuddy();
		}

		});
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	if (animationHandler != null) {
    		// Drops the pending pulse so the loop stops touching views after they are destroyed.
    		animationHandler.removeCallbacksAndMessages(null);
    	}
    }
    
    public static SuggestedUser getFirstOpponentSuggestedUser() {
        return firstOpponentSuggestedUser;
    }
    
    // -----------------------------------------------------------------------------------------------------------------
    // Suggested User List Request
    // -----------------------------------------------------------------------------------------------------------------
    private void requestSuggestedUserList() {
    	stopAnimationHandler = new Handler();
    	
    	final Runnable stopAnimationRunnable = new Runnable() {
    		@Override
    		public void run() {
    			animationShouldContinue = false;
    		}
    	};
    	GameDataSource.OnGetSuggestedUsersListener onSuggestedUserListResponseListener = new GameDataSource.OnGetSuggestedUsersListener() {
            @Override
            public void onSuggestedUsers(final List<SuggestedUser> users) {
			// The list is kept but not shown yet. The stop runs 2.5 s later, and the loop notices
			// it within one 500 ms period and fills the slots, so they fill 2.5 to 3 s after the
			// response.
			requestSucceeded = true;
            	suggestedUserList = users;
				
            	stopAnimationHandler.postDelayed(stopAnimationRunnable, animationStopDelay);
            }
            
            @Override
            public void onFailure() {
              	// For example, failures one and two each start a new fetch. The third reaches
              	// MAXIMUM_RETRIES, picks the random opponent at once and stops the pulsing 2.5 s
              	// later.
              	fetchSuggestedOpponentsAttempts++;
            	if (fetchSuggestedOpponentsAttempts >= MAXIMUM_RETRIES) {
            		requestSucceeded = false;
            		stopAnimationHandler.postDelayed(stopAnimationRunnable, animationStopDelay);
            		useRandomBuddy();
            	} else {
                	SuggestedUsersManager.getInstance().fetchSuggestedUsersForNux();
            	}
            }
        };
        
    	//use listener to handle events
    	SuggestedUsersManager.getInstance().setOnGetSuggestedUsersListenerForNux(onSuggestedUserListResponseListener);
    	  
    }

    /**
     * Fills one slot per user, up to four. Users beyond the fourth are ignored.
     */
    private void handleSuggestedUserListResponse(List<SuggestedUser> suggestedUserList) {
    	for (int i = 0; i < opponentCount && i < suggestedUserList.size(); i++) {
    		firstOpponentSelectionViewList.get(i).setSuggestedUser(suggestedUserList.get(i));
    	}
    }
    
    private void handleSuggestedUserListRequestFailure() {
        useRandomBuddy();
    }

    /**
     * Synchronized with useRandomBuddy so the opponentSelected check and set happen together. Only
     * the first pick of either kind is stored, logged and passed on.
     */
    private synchronized void useSuggestedUser(SuggestedUser suggestedUser, int position) {
    	if(opponentSelected) {
    		return;
    	}
    	opponentSelected = true;
        FirstOpponentSelectionFragment.firstOpponentSuggestedUser = suggestedUser;
        fireAnalyticsEvent(position, suggestedUser.getType());
        continueFlow();
    }
    
    private synchronized void useRandomBuddy() {
    	if(opponentSelected) {
    		return;
    	}
    	opponentSelected = true;
        FirstOpponentSelectionFragment.firstOpponentSuggestedUser = null;
        //this is to indicate to tune the first game to the random case.
        fireAnalyticsEvent(random, null);
    	continueFlow();
    }
    
    private void continueFlow() {
        // FlowManager gets a callback that does nothing, so this fragment does not react when the
        // flow finishes.
        Runnable callback = new Runnable() {
            @Override
            public void run() {
            }
        };

        FragmentActivity activity = getActivity();
        FlowManager.execute(Flow.InjectionPoint.FirstOpponentSelectionFragmentOnSelection, callback, activity);
    }

	// -----------------------------------------------------------------------------------------------------------------
    // IDs
    // -----------------------------------------------------------------------------------------------------------------
    private int idForFirstOpponentSelectionViewAtIndex(int index) {
    	switch (index) {
		case 0:
			return R.id.opponent0SelectionView;
		case 1:
			return R.id.opponent1SelectionView;
		case 2:
			return R.id.opponent2SelectionView;
		case 3:
			return R.id.opponent3SelectionView;
			default:
				throwRuntimeException(String.format("Could not find first opponent selection view at index: %d", index));
		}
		
		//won't happen
		return 0;
	}
    
    /**
     * Wraps one slot's child views; position is the id index the slot was bound from, not its list
     * index.
     */
    private class FirstOpponentSelectionView {
    	
    	SuggestedUser suggestedUser = null;
    	RelativeLayout relativeLayout;
    	TextView opponentNameTextView;
    	ImageView placeholderImageView;
    	ImageView coverImageView;
    	ImageView opponentImageView;
    	View opponentSelectionImageButton;
    	int position;
    
    	private FirstOpponentSelectionView(RelativeLayout relativeLayout, int index) {
    		this.relativeLayout = relativeLayout;
    		
    		//bind views one is accessing directly
		    opponentNameTextView = (TextView)relativeLayout.findViewById(R.id.opponentNameTextView);
		    placeholderImageView = (ImageView)relativeLayout.findViewById(R.id.placeholderImageView);
		    coverImageView = (ImageView)relativeLayout.findViewById(R.id.coverImageView);
		    //alternate background for visual diversity
		    if (firstOpponentSelectionViewCount++ % 2 == 0) {
		    	coverImageView.setImageResource(R.drawable.autofriendfinder_loading_red);
		    } else {
		    	coverImageView.setImageResource(R.drawable.autofriendfinder_loading_blue);
		    }
		    opponentImageView = (ImageView)relativeLayout.findViewById(R.id.opponentImageView);
		    opponentSelectionImageButton = relativeLayout.findViewById(R.id.opponentSelectionImageButton);
		    position = index;
	    }
    	
    	private void setSuggestedUser(final SuggestedUser suggestedUser) {
    		this.suggestedUser = suggestedUser;
    		
    		String opponentName = getSuggestedUserName(suggestedUser);
    		opponentNameTextView.setText(opponentName);
    		opponentNameTextView.setVisibility(View.VISIBLE);
            // Filling a slot hides its placeholder and pulsing cover and shows the name, avatar
            // and selection button.
            placeholderImageView.setVisibility(View.GONE);
            coverImageView.setVisibility(View.GONE);
        
            Avatars.setAvatar(opponentImageView, suggestedUser);
            opponentImageView.setVisibility(View.VISIBLE);
           
            opponentSelectionImageButton.setVisibility(View.VISIBLE);
            
            // The pick listener is attached only here, so a slot can be picked only after it has
            // been filled.
            opponentSelectionImageButton.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(final View v) {
    				useSuggestedUser(suggestedUser, position);
    			}
    		});
    	}
    
    }
    
    // -----------------------------------------------------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------------------------------------------------
    private void throwRuntimeException(String details) {
        throw new RuntimeException(TAG + ": " + details);
    }

    private String getSuggestedUserName(SuggestedUser suggestedUser) {
        return suggestedUser.getDisplayName();
    }
    
	private void tryToStartNextAnimation() {
		if (animationShouldContinue) {
			// Starts the fade on the slot at currentAnimation, then advances the index modulo 4
			// and schedules itself one period later.
			switch (currentAnimation) {
	        case 0:
	        	animatedView0.startAnimation(alphaAnimation0);
	            break;
	        case 1:
	        	animatedView1.startAnimation(alphaAnimation1);
	            break;
	        case 2:
	        	animatedView2.startAnimation(alphaAnimation2);
	            break;
	        case 3:
	        	animatedView3.startAnimation(alphaAnimation3);
	            break;
	    	}
			
			currentAnimation++;
			currentAnimation %= 4;
			
			animationHandler.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				tryToStartNextAnimation();
    			}
    		} , period);
		} else {
			// Reached once per loop, because this branch does not repost.
			onAnimationEnd();
		}
	}
	
	private void onAnimationEnd() {
		if (requestSucceeded) {
			handleSuggestedUserListResponse(suggestedUserList);
		} else {
			handleSuggestedUserListRequestFailure();
		}
	}
	
	/**
	 * The position is the slot's id index, or 5 for random. The type is added only when known, so
	 * random picks log the position alone.
	 */
	private void fireAnalyticsEvent(int position, @Nullable SuggestedUser.SuggestedUserType type) {
		AnalyticsEvent event = Analytics.LOGIN_friend_finder;
		Params params = new Params();
		params.put("Clicked", position);
		if (type != null) {
			params.put("ClickedType", type.name());
		}	        	
		Application.getAnalytics().log(event, params);
	}
	
}

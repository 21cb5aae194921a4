/*
 * Debug console for the promo controller: a tester can shift the controller's clock, fire its
 * lifecycle hooks, query promo availability, clear stored promo data, and force a promo either by
 * number or by a bundled test asset. Every button forwards straight to a static PromoController
 * call, so the screen keeps no promo state of its own beyond what is typed or selected. Log lines
 * come back through the DebugLogListener callback while the activity is registered between onStart
 * and onStop, and are appended to a scrolling text view. Without saved credentials the screen
 * hands off to the login flow instead of building its views.
 */
package com.renvifen.core.modules.promo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.invite.InviteContext;
import com.renvifen.core.modules.login.LoginFlow;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Preferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PromoRunnerActivity extends BaseActivity implements PromoController.DebugLogListener {
    private static final String TAG = PromoRunnerActivity.class.getCanonicalName();
    
    /**
     * Nine of these buttons, dy through ih plus clr, share one listener and are told apart only by
     * their label text; each of the rest gets its own listener below.
     */
    private Button dy, dm, dd, dh, iy, im, id, ih, clr, onCreate, onResume, onTurnEnd, 
           isAppEntry, isTurnEnd, invite, showPromo, clearLog, 
           removePromos, removeCached, removeEvents, removeEverything,
           dumpPromos, about;
    
    private Spinner testPromo;
    private EditText promoNumber;
    private TextView logText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without credentials the login flow is started and the method returns before
        // setContentView, so none of the view fields are assigned.
        if (!Preferences.haveCredentials()) {
            LoginFlow.constructDefaultLoginFlow(this, null).start();
            return;
        }

        setContentView(R.layout.promo_runner_activity);
        
        dy = (Button) findViewById(R.id.dy);
        dm = (Button) findViewById(R.id.dm);
        dd = (Button) findViewById(R.id.dd);
        dh = (Button) findViewById(R.id.dh);
        iy = (Button) findViewById(R.id.iy);
        im = (Button) findViewById(R.id.im);
        id = (Button) findViewById(R.id.id);
        ih = (Button) findViewById(R.id.ih);
        clr = (Button) findViewById(R.id.clr);
        
        onCreate = (Button) findViewById(R.id.onCreate);
        onResume = (Button) findViewById(R.id.onResume);
        onTurnEnd = (Button) findViewById(R.id.onTurnEnd);
        isAppEntry = (Button) findViewById(R.id.isAppEntry);
        isTurnEnd = (Button) findViewById(R.id.isTurnEnd);
        
        invite = (Button) findViewById(R.id.invite);
        removePromos = (Button) findViewById(R.id.removePromos);
        removeCached = (Button) findViewById(R.id.removeCached);
        removeEvents = (Button) findViewById(R.id.removeEvents);
        removeEverything = (Button) findViewById(R.id.removeEverything);
        
        testPromo = (Spinner) findViewById(R.id.testPromo);
        promoNumber = (EditText) findViewById(R.id.promoNumber);
        about = (Button) findViewById(R.id.about);
        showPromo = (Button) findViewById(R.id.showPromo);
        clearLog = (Button) findViewById(R.id.clearLog);
        dumpPromos = (Button) findViewById(R.id.dumpPromos);
        logText = (TextView) findViewById(R.id.logText);
        
        // The clicked button's label text is the argument passed to modifyDate, so editing a label
        // in the layout changes what the controller receives.
        View.OnClickListener modifyDate = new View.OnClickListener() {
            public void onClick(View v) {
                PromoController.Debug.modifyDate(((Button)v).getText().toString());
            }
        };

        dy.setOnClickListener(modifyDate);
        dm.setOnClickListener(modifyDate);
        dd.setOnClickListener(modifyDate);
        dh.setOnClickListener(modifyDate);
        iy.setOnClickListener(modifyDate);
        im.setOnClickListener(modifyDate);
        id.setOnClickListener(modifyDate);
        ih.setOnClickListener(modifyDate);
        clr.setOnClickListener(modifyDate);
        
        onCreate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PromoController.onCreate();
            }
        });
        
        onResume.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PromoController.onResume(PromoRunnerActivity.this, true);
            }
        });
        
        onTurnEnd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PromoController.onTurnEnd(PromoRunnerActivity.this);
            }
        });

        isAppEntry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both availability checks write into the same log that controller output uses,
                // e.g. "AppEntry promo available: false".
                onPromoLog(String.format("AppEntry promo available: %b", PromoController.isAppEntry()));
            }
        });

        isTurnEnd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPromoLog(String.format("Turn End promo available: %b", PromoController.isTurnEnd()));
            }
        });
        
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the multi-invite screen through its intent action, passing
                // InviteContext.Promo under the inviteContext key.
                Intent intent = new Intents.Builder("incentivizedMultiInvite.VIEW")
                                .add("inviteContext", InviteContext.Promo)
                                .toIntent();
                startActivity(intent);
                overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            }});
        
        removePromos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromoController.Debug.promoClear();
            }});
        
        removeCached.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromoController.Debug.cacheClear();
            }});
        
        removeEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromoController.Debug.eventClear();
            }});
        
        removeEverything.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromoController.Debug.allClear();
            }});
        
        // Must run after testPromo is looked up, since it installs the spinner's adapter; if
        // listing the assets fails, the spinner is left with no entries.
        loadTestPromos();
        
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Integer.parseInt(promoNumber.getText().toString());
                } catch (Exception e) {}
                // Position 0 is the "choose:" placeholder that loadTestPromos inserts, so only a
                // real asset name is sent to about; otherwise just a log line is written.
                if (testPromo.getSelectedItemPosition() > 0) {
                    PromoController.Debug.about(testPromo.getSelectedItem().toString());
                }
                else {
                    onPromoLog("nothing to show");
                }
            }});
        
        showPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays -1 when the number field is empty or not an integer, because the parse
                // failure is swallowed.
                int promoID = -1;
                try {
                    promoID = Integer.parseInt(promoNumber.getText().toString());
                } catch (Exception e) {}
                    
                // A chosen test asset takes priority and the typed number is ignored; with the
                // placeholder selected the number is used, so an empty field gives forcePromo(-1,
                // this).
                if (testPromo.getSelectedItemPosition() > 0) {
                    PromoController.Debug.forceInbox(testPromo.getSelectedItem().toString());
                }
                else {
                    PromoController.Debug.forcePromo(promoID, PromoRunnerActivity.this);
                }
                // Both inputs are reset after each attempt, so the next press starts again from
                // the placeholder and an empty number.
                testPromo.setSelection(0);
                promoNumber.setText("");
            }});
        
        clearLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logText.setText("");
            }});
        
        dumpPromos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromoController.Debug.dump();
            }});
        
        // Lets the TextView scroll its own text, which the scrollBy call in onPromoLog depends on.
        logText.setMovementMethod(new ScrollingMovementMethod());
    }
    
    private void loadTestPromos() {
        String[] promoFiles;
        try {
            promoFiles = getAssets().list("testassets/promo");
        } catch (IOException e) {
            // no biggie
            return;
        }
        List<String> promoList = new ArrayList<String>(Arrays.asList(promoFiles));
        // Drops the README entry so it cannot be picked; remove takes only the first matching name
        // and does nothing if it is absent.
        promoList.remove("README");
        Collections.sort(promoList);
        // The placeholder is added after sorting so it stays at index 0 and real files start at
        // position 1, which the about and showPromo checks rely on.
        promoList.add(0, "choose:");
        testPromo.setPrompt("Choose");
        ArrayAdapter<String> promoAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, promoList);
        testPromo.setAdapter(promoAdapter);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unobserve in onStop, so log callbacks arrive only while the activity is
        // started.
        PromoController.observe(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        PromoController.unobserve(this);
    }
    
    @Override
    public void onPromoLog(String log) {
        logText.append(log + "\n");
        // getLayout is null before the view's first layout pass; in that case the text is still
        // appended but no scrolling is attempted.
        Layout layout = logText.getLayout(); 
        if (layout != null){ 
           // scrollDelta is how far the bottom of the last line lies below the visible area: that
           // line's bottom minus the current scroll minus the view height. For example, bottom
           // 900, scrollY 200 and height 500 give 200, so the view scrolls down 200 pixels to
           // reveal the new line; zero or less means it is already visible.
           int scrollDelta = layout.getLineBottom(logText.getLineCount() - 1) 
           - logText.getScrollY() - logText.getHeight(); 
           if (scrollDelta > 0) {
               logText.scrollBy(0, scrollDelta);
           }
        }
    }
}

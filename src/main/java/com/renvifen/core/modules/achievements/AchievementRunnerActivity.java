/*
 * Test screen for driving the Java bridge by hand and checking achievement tracking. One button
 * sends two canned achievement-progress messages and compares the Par goal's progress before and
 * after. The other button sends whatever JSON is typed into the text field, through a client that
 * forwards tracked-event analytics. Each test builds a fresh JavaBridge and gives it a
 * MockableClient subclass that overrides only the callback under test. Outcomes are written to the
 * testResults view.
 */
package com.renvifen.core.modules.achievements;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.renvifen.bridge.BridgeCommandClient;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.game.api.v3.GenericRoundConfig;
import com.renvifen.core.modules.game.api.v3.GenericRoundResults;
import com.renvifen.core.modules.shared.BaseActivity;

public class AchievementRunnerActivity extends BaseActivity {

    /**
     * Sample full track-event message in the bridge's JSON shape, with config, state and results
     * sections and a hole-end analytics block.
     */
    private static String TRACK_EVENT_DATA = "{\"Message\":13,\"MessageName\":\"CommandClientTrackEvent\",\"Config\":{\"PersistedGameState\":{\"CourseHoles\":[],\"CourseID\":null},\"Players\":[],\"GameId\":\"-1\",\"GameStatus\":-1,\"WinningPlayerId\":\"-1\",\"CurrentTurnIndex\":1,\"IsLocalGame\":false,\"TutorialType\":0,\"UnReadMessageCount\":0,\"IsTutorial\":false,\"StartGameContext\":\"Unkown\",\"Inventory\":{\"LineItems\":[]},\"Commodity\":[],\"SoundOn\":true,\"MusicOn\":true,\"AppSettings\":{}},\"State\":{\"InProgressHoles\":[],\"CurrentState\":0,\"BallSimulating\":false,\"gameStartDictionary\":null,\"gameEndDictionary\":null,\"holeEndDictionary\":null},\"Results\":{\"UpdateGameState\":{\"Copy\":{\"CourseHoles\":[],\"CourseID\":null},\"Aggregate\":{}},\"UpdatePlayerState\":{\"Copy\":{},\"Aggregate\":{\"CompletedHoles\":[]}},\"GameStatus\":-1,\"WinningPlayerId\":\"-1\",\"InventoryCollected\":[],\"UnlockedAchievements\":[],\"Scores\":[],\"PurchaseCommodity\":\"\",\"Analytics\":{\"MixPanel\":{\"HoleEnd\":{\"ScoreDifferentialAtStart\":-16900,\"ReplayAvailable\":true,\"ReplaySkipped\":true,\"Hole\":\"U Turn\",\"CoinsHeldPreRound\":99025,\"StarsCollected\":35,\"MulliganUsed\":true,\"OutOfBounds\":2,\"MulliganHelpShown\":true,\"GameId\":\"b200c3f4-5f72-4e9e-ad98-a4764a7f84bc\",\"Course\":\"Simple Summer\",\"Strokes\":5,\"MultiplierActive\":false,\"HoleDuration\":45,\"HoleNumber\":1,\"Par\":5,\"HoleNumberOfTurn\":1,\"Score\":17000,\"DifferentialFromPar\":0,\"PurchaseClickedIAP\":false,\"PurchasedIAP\":false,\"MulliganFree\":false}}}}}";

    /**
     * Both messages carry message code 20, the same game id and quantity 1, and differ only in
     * Metric; testParEvent sends them in this order.
     */
    private static String TRACK_ACHIEVEMENT_1 = "{\"Message\":20,\"Results\":{\"GameId\":\"b200c3f4-5f72-4e9e-ad98-a4764a7f84bc\",\"Metric\":\"Par\",\"Quantity\":1}}";
    private static String TRACK_ACHIEVEMENT_2 = "{\"Message\":20,\"Results\":{\"GameId\":\"b200c3f4-5f72-4e9e-ad98-a4764a7f84bc\",\"Metric\":\"FinishHole\",\"Quantity\":1}}";

    /**
     * Declared as TextView but bound to the EditText bridgeData; only its text is read.
     */
    TextView editText;
    TextView testResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.achievement_runner_activity);

        Button testPar = (Button) findViewById(R.id.testPar);
        testPar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                testParEvent();
            }
        });

        Button testSendBridgeEventButton = (Button) findViewById(R.id.go);
        testSendBridgeEventButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                testSendBridgeEvent();
            }
        });

        testResults = (TextView)findViewById(R.id.testResults);

        editText = (EditText)findViewById(R.id.bridgeData);

    }

    public void testParEvent() {
        JavaBridge bridge = new JavaBridge();

        // Active goals are keyed by metric name; null means there is no active Par goal, and then
        // nothing is sent.
        final AchievementWithProgressDto par = AchievementManager.getInstance().getActiveGoals().get("Par");

        if(par == null) {
            setTestResults("par == null");
        } else {

            // Progress is taken before sending so the callback can compare. For example, before 3
            // and after 4 shows "Results true", while equal values show "Results false".
            final int before = par.getMetricProgress();
            bridge.setBridgeCommandClient(new MockableClient(){
                @Override
                public void onTrackAchievementProgress(ProgressDto results) {
                    // The text is replaced on each call, so only the last result stays on screen.
                    int after = AchievementManager.getInstance().getActiveGoals().get("Par").getMetricProgress();
                    setTestResults("Results " + (after > before));
                }
            });

            // Both messages go through the same bridge, so the client set above is the one that
            // receives them.
            bridge.sendScriptString(TRACK_ACHIEVEMENT_1);
            bridge.sendScriptString(TRACK_ACHIEVEMENT_2);
        }

    }

    public void testSendBridgeEvent(){
        JavaBridge bridge = new JavaBridge();
        bridge.setBridgeCommandClient(new MockableClient(){
            @Override
            public void onTrackEvent(GenericRoundResults results) {
                // Forwards the analytics part of the round results to the app's analytics logger;
                // testResults is left unchanged.
                Application.getAnalytics().log(results.getAnalytics());
            }
        });

        // The text is read after the client is set, so the client is in place before any send.
        String userEnteredString = editText.getText().toString();
        if(userEnteredString == null) {
            testResults.setText("userEnteredString==null");
        } else if(userEnteredString.length() == 0) {
            testResults.setText("userEnteredString.length()==0");
        } else {
            Log.d("AchievementRunnerActivity", "userEnteredString: " + userEnteredString);
            // Exceptions from parsing or dispatch are caught, so bad input shows a message in
            // testResults instead of ending the activity.
            try {
                bridge.sendScriptString(userEnteredString);
            } catch (Exception e) {
                e.printStackTrace();
                testResults.setText("bridge.sendScriptString(userEnteredString) threw exception)");
            }

        }

    }

    private void setTestResults(String result) {
        testResults.setText(result);
    }

    /**
     * Empty bodies for the callbacks listed here, so each test overrides just the one it checks.
     */
    private static class MockableClient implements BridgeCommandClient {
        public void onReady() {}
        public void onShowIAP() {}
        public void onDismissUnity() {}
        public void onPreloadAd() {}
        public void onInterruptRound(GenericRoundConfig config, JsonElement state, GenericRoundResults results) {}
        public void onEndRound(GenericRoundConfig config, GenericRoundResults results) {}
        public void onAdjustInventory(GenericRoundResults results) {}
        public void onPurchaseCommodity(GenericRoundResults results) {}
        public void onTrackEvent(GenericRoundResults results) {}
        public void onInterruptRoundAndDismiss(GenericRoundConfig config, JsonElement state, GenericRoundResults results) {}
        public void onShowChat() {}
        public void onEndTutorial() {}
        public void onMinimizeOverlay() {}
        public void onMaximizeOverlay() {}
        public void onShowOverlay() {}
        public void onShowAd() {}
        public void onShowResignDialog() {}
        public void onLocalGameEnd() {}
        public void onTrackAchievementProgress(ProgressDto results) {}
        public void onRequestAchievementSummary() {}
        public void onPromptUpgrade() {}
        public void onShowEarnCurrencyPrompt() {}
        public void onPromptInternalError() {}
        public void onShowAchievements() {}
    }
}

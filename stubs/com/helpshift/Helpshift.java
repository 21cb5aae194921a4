// Stand-in for the Helpshift SDK's Helpshift class.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.HashMap;

public class Helpshift {

    public interface HelpshiftDelegate {
        void helpshiftSessionBegan();

        void helpshiftSessionEnded();

        void newConversationStarted(String newConversationMessage);

        void userRepliedToConversation(String newMessage);

        void userCompletedCustomerSatisfactionSurvey(int rating, String feedback);

        void displayAttachmentFile(File attachmentFile);
    }

    private static Application application;
    private static String name;
    private static String email;
    private static String userIdentifier;
    private static HelpshiftDelegate delegate;
    private static HashMap lastFaqConfig;

    public static void install(Application app, String apiKey, String domainName, String appId) {
        application = app;
    }

    public static void setNameAndEmail(String userName, String userEmail) {
        name = userName;
        email = userEmail;
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setDelegate(HelpshiftDelegate d) {
        delegate = d;
    }

    /**
     * No help screens here: the config is only kept.
     */
    public static void showFAQs(Activity activity, HashMap config) {
        lastFaqConfig = config;
    }

    /**
     * No conversations are held here, so the unread count is 0.
     */
    public static void getNotificationCount(Handler success, Handler failure) {
        Bundle bundle = new Bundle();
        bundle.putInt("value", 0);
        Message message = success.obtainMessage();
        message.obj = bundle;
        success.sendMessage(message);
    }
}

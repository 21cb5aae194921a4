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
    /** The activity and config of the last FAQ shown. */
    public static Activity faqActivity;
    public static HashMap faqConfig;
    /** Help-desk replies the user has not read yet. */
    public static final java.util.List<String> unreadReplies = new java.util.ArrayList<>();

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
     * No help screens here: the activity and config are only kept.
     */
    public static void showFAQs(Activity activity, HashMap config) {
        faqActivity = activity;
        faqConfig = config;
    }

    /**
     * The unread count is the number of unread replies.
     */
    public static void getNotificationCount(Handler success, Handler failure) {
        Bundle bundle = new Bundle();
        bundle.putInt("value", unreadReplies.size());
        Message message = success.obtainMessage();
        message.obj = bundle;
        success.sendMessage(message);
    }
}

package com.cydero.help;

/**
 * Told the number of unread help messages.
 */
public interface HelpNotificationCountListener {
    void onHelpNotificationCountReceived(int count);
}

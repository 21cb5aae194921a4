/*
 * Forwards Helpshift support-session callbacks to the platform's custom event tracking. Each
 * callback sends a one-entry map under the "helpshift" event name. FAQ open and close, a new
 * conversation, replies and survey ratings each become a single boolean or integer flag, and
 * attachment display is ignored. Replies are sorted by a case-insensitive match against two fixed
 * resolution strings.
 */
package com.cydero.help;

import com.helpshift.Helpshift;
import com.cydero.platform.CyderoPlatform;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HelpshiftDeligateImpl implements Helpshift.HelpshiftDelegate {

	public static final String HELPSHIFT = "helpshift";
	public static final String ACCEPT_RESOLUTION = "User accepted the solution";
	public static final String DECLINE_RESOLUTION = "User rejected the solution";

	public HelpshiftDeligateImpl() {
	}

	@Override
	public void displayAttachmentFile(File attachmentFile) {
		//Do nothing.
	}

	@Override
	public void helpshiftSessionBegan() {

		Map<String, Object> hashMap = new HashMap<>();
		hashMap.put("faq_opened", true);

		CyderoPlatform.getInstance().trackCustomEvent(HELPSHIFT, hashMap);
	}

	@Override
	public void helpshiftSessionEnded() {

		Map<String, Object> hashMap = new HashMap<>();
		hashMap.put("faq_closed", true);

		CyderoPlatform.getInstance().trackCustomEvent(HELPSHIFT, hashMap);
	}

	@Override
	public void newConversationStarted(String newConversationMessage) {

		Map<String, Object> hashMap = new HashMap<>();
		hashMap.put("unique_conversation_started", true);

		CyderoPlatform.getInstance().trackCustomEvent(HELPSHIFT, hashMap);
	}

	@Override
	public void userRepliedToConversation(String newMessage) {

		Map<String, Object> hashMap = new HashMap<>();

		// newMessage must be non-null, because equalsIgnoreCase is called on it. Any text other
		// than the two resolution strings counts as an ordinary reply.
		if(newMessage.equalsIgnoreCase(ACCEPT_RESOLUTION)) {
			hashMap.put("accepted_resolution", true);

		} else if(newMessage.equalsIgnoreCase(DECLINE_RESOLUTION)) {
			hashMap.put("rejected_resolution", true);

		} else {
			hashMap.put("user_responded", true);
		}

		CyderoPlatform.getInstance().trackCustomEvent(HELPSHIFT, hashMap);
	}

	@Override
	public void userCompletedCustomerSatisfactionSurvey(int rating, String feedback) {

		Map<String, Object> hashMap = new HashMap<>();
		// Only the rating is tracked; the feedback text is not sent.
		hashMap.put("survey_score", new Integer(rating));

		CyderoPlatform.getInstance().trackCustomEvent(HELPSHIFT, hashMap);
	}
}

/*
 * Builds a POST of an invite batch to the current game's v3 invite endpoint, routed with USERS
 * server affinity. One constructor takes the user id from the caller and leaves the request
 * unincentivized; the other reads the user id from Preferences, sets the flag and copies the
 * incentive's key. Name, medium and the address-book flag are set only through setters and
 * otherwise stay null or false when toAPIRequest sends this object.
 */
package com.renvifen.core.modules.invite.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class InvitationCreateRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v3/invites/%s/";

    @Expose private long userId;
    // User-friendly batch name
    @Expose private String name;
    // Boolean: initiated from address book
    @Expose private boolean isAddressBook;
    // Medium: text-message, etc..
    @Expose private Enums.Medium medium;
    // Array of invitees
    @Expose private List<Invitee> invitees;
    // Boolean: Has incentive been added
    @Expose private boolean isIncentivized;
    // Incentive Key to identify the incentive
    @Expose private IncentiveKey incentiveKey;

    // Use this if the user is not incentivized
    public InvitationCreateRequest(long userId, List<Invitee> invitees) {
        this.invitees = invitees;
        this.userId = userId;
    }

    // Use this if the user is incentivized
    public InvitationCreateRequest(List<Invitee> invitees, @NotNull Incentive incentive) {
        // The incentive must be non-null because its key is read here; a later setUserId still
        // overrides the id taken from Preferences.
        this.userId = Preferences.getInstance().getUserId();
        this.invitees = invitees;
        this.isIncentivized = true;
        this.incentiveKey = incentive.getIncentiveKey();
    }

    // getters and setters
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isAddressBook() {
        return isAddressBook;
    }

    public void setAddressBook(boolean addressBook) {
        isAddressBook = addressBook;
    }

    public Enums.Medium getMedium() {
        return medium;
    }

    public void setMedium(Enums.Medium medium) {
        this.medium = medium;
    }

    public List<Invitee> getInvitees() {
        return invitees;
    }

    /**
     * Takes an ArrayList although the field and the getter use List.
     */
    public void setInvitees(ArrayList<Invitee> invitees) {
        this.invitees = invitees;
    }

    public boolean isIncentivized() {
        return isIncentivized;
    }

    /**
     * Only the flag changes; incentiveKey keeps whatever the constructor set, so turning the flag
     * off keeps any key already set.
     */
    public void setIncentivized(boolean incentivized) {
        isIncentivized = incentivized;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}

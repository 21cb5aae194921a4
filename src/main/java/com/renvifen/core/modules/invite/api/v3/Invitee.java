/*
 * Builds the invite record for one person, either from explicit fields or from a Contact.
 * fromContactList maps a list in order. Phone contacts convert through their own toInvitee, and
 * every other contact goes through the Contact constructor.
 */
package com.renvifen.core.modules.invite.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.FacebookContact;
import com.renvifen.core.modules.invite.contacts.PhoneContact;

import java.util.ArrayList;
import java.util.List;

/**
 * One person invited: reached by phone, email or Facebook.
 */
public class Invitee {
    @Expose private String name;
    @Expose private String phone;
    @Expose private String email;
    @Expose private String facebookId;
    /**
     * Set only by the five-argument constructor, and it has no getter.
     */
    @Expose private String username;

    public Invitee(String name, String phone, String email, String facebookId, String username) {
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.facebookId = facebookId;
        this.username = username;
    }

    /**
     * Only name is set for every contact; a phone contact adds number and email, a Facebook
     * contact its uid as text, and any other kind leaves the rest null.
     */
    public Invitee(Contact contact) {
        this.name = contact.getName();
        if (contact instanceof PhoneContact) {
            this.phone = ((PhoneContact) contact).getNumber();
            this.email = ((PhoneContact) contact).getEmail();
        } else if (contact instanceof FacebookContact) {
            // The long uid becomes decimal text, so 1234 gives "1234".
            this.facebookId = String.valueOf(((FacebookContact) contact).getFacebookUid());
        }
    }

    /**
     * Returns a new list of the same size and order; an empty input gives an empty list.
     */
    public static List<Invitee> fromContactList(List<? extends Contact> contacts) {
        List<Invitee> invitees = new ArrayList<>();
        for (Contact contact : contacts) {
            invitees.add(contact instanceof PhoneContact ? ((PhoneContact) contact).toInvitee() : new Invitee(contact));
        }
        return invitees;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookId() {
        return facebookId;
    }
}

/*
 * Holds one phone-book entry (name, number, thumbnail, contact id and phone type) as a
 * serializable, invitable contact. ContactManager fills it from the contacts provider and uses
 * equals to drop repeat rows. toInvitee turns it into the API's invitee, using the stored email.
 * Unlike Facebook contacts, it tracks its own invited flag and date, and it has no user id.
 */
package com.renvifen.core.modules.invite.contacts;

import com.renvifen.core.modules.invite.api.v3.Invitee;
import com.renvifen.core.social.contacts.PhoneContactType;

import java.io.Serializable;
import java.util.Date;

public class PhoneContact implements Contact, Serializable {

    private static final long serialVersionUID = -2635944438456186106L;

    private String name;
    private String number;
    private String pictureUrl;
    private boolean isChecked;
    private long id;
    private PhoneContactType type;

    private Date invitedDate;
    private boolean isInvited;
    private String homeEmail;

    public PhoneContact() {
    }

    public PhoneContact(String name, String number, String homeEmail) {
        this.name = name;
        this.number = number;
        this.homeEmail = homeEmail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getExtra() {
        // The phone number doubles as the secondary line shown for this contact.
        return number;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String getPictureUrl() {
        return pictureUrl;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public boolean isInvited() {
        return isInvited;
    }

    @Override
    public void setInvited(boolean isInvited) {
        this.isInvited = isInvited;
    }

    public String getEmail() {
        return homeEmail;
    }

    public void setEmail(String email) {
        this.homeEmail = email;
    }

    public Invitee toInvitee() {
        // The last two invitee fields are passed as empty strings. The email is whatever homeEmail
        // holds, which is empty for contacts read by ContactManager.
        return new Invitee(name, number, homeEmail, "", "");
    }

    public Date getInvitedDate() {
        return invitedDate;
    }

    public void setInvitedDate(Date invitedDate) {
        this.invitedDate = invitedDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhoneContact that = (PhoneContact) o;

        // Equality needs the same contact id and name; number, picture and type are ignored, so
        // one person with several numbers compares equal. name must be non-null here, and hashCode
        // also dereferences it.
        return id == that.id && name.equals(that.name);

    }

    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + name.hashCode();
        return result;
    }

    @Override
    public int compareTo(Contact another) {
        // Unlike FacebookContact, a contact without a name sorts before named ones. Named contacts
        // then order by name, ignoring case.
        if (name == null) {
            return another.getName() == null ? 0 : -1;
        }
        if (equals(another)) {
            return 0;
        }
        if (another.getName() == null) {
            return 1;
        }
        return name.compareToIgnoreCase(another.getName());
    }

    public PhoneContactType getType() {
        return type;
    }

    public void setType(int type) {
        // Stores the provider's integer type after converting it through
        // PhoneContactType.fromValue.
        this.type = PhoneContactType.fromValue(type);
    }

    /**
     * Callback for reading phone contacts
     */
    public interface ContactCallback {
        /**
         * Fires when all contacts have been read
         */
        void onComplete();

        /**
         * Fires once per contact
         *
         * @param contact contact read from the phone
         */
        void onContact(PhoneContact contact);
    }

    @Override
    public long getUserId() {
        // Phone contacts have no user id: this always returns 0, and setUserId discards its
        // argument.
        return 0;
    }

    @Override
    public void setUserId(long userId) {
        //We don't care about this
    }
}

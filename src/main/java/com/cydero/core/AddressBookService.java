/*
 * Fetches the phone's contacts for Unity and returns them as JSON to a named callback on the SDK
 * object. One lazily created instance is handed out, and getContacts passes ContactManager a
 * listener that serializes the loaded list and sends it through sendMessage.
 */
package com.cydero.core;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.modules.invite.contacts.Contact;
import com.renvifen.core.modules.invite.contacts.ContactManager;
import com.renvifen.core.modules.invite.contacts.PhoneContact;

import java.util.ArrayList;
import java.util.List;

public class AddressBookService extends CoreService
{
    private static AddressBookService sInstance;

    private AddressBookService() {}

    public static AddressBookService getInstance()
    {
        if(sInstance == null)
        {
            sInstance = new AddressBookService();
        }

        return sInstance;
    }

    /**
     * Gives Gson the full generic list type, which erasure would otherwise lose, so the contacts
     * are written as a list of PhoneContact.
     */
    private final static TypeToken TOKEN = new TypeToken<ArrayList<PhoneContact>>() {};

    @UnityCallable
    public void getContacts(final String methodName)
    {
        ContactManager.getInstance().fetchPhoneContacts(new ContactManager.ContactListener()
        {
            @Override
            public void onContactsLoaded(List<? extends Contact> contacts)
            {
                Gson g = JsonParser.newDefaultBuilder().create();
                // methodName is final so that the listener can capture it and reply to the
                // callback that asked.
                sendMessage(methodName, g.toJson(contacts, TOKEN.getType()));
            }
        });
    }
}

/*
 * Plain mutable holder of a contact's name and email on top of ClientSyncedEntity; the setters
 * store whatever they are given, and the no-argument constructor leaves both fields null.
 */
package com.teltevio.commons.items;

/**
 * An email contact, synced as a JSON item.
 */
public class EmailContact extends ClientSyncedEntity {
    private String _name;
    private String _email;

    public EmailContact() {
    }

    public EmailContact(String name, String email) {
        _name = name;
        _email = email;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getEmail() {
        return _email;
    }

    public void setEmail(String email) {
        this._email = email;
    }
}

/*
 * Plain holder for an account's public display name, read and written through a single getter and
 * setter pair.
 */
package com.teltevio.commons.items;

public class AccountInfo
{
    private String _publicName;

    public String getPublicName()
    {
        return _publicName;
    }

    public void setPublicName(String publicName)
    {
        this._publicName = publicName;
    }
}

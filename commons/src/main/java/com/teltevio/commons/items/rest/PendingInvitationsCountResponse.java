/*
 * Holds two pending-invitation counts, received and sent. The empty constructor leaves both at 0,
 * and the setters let a serializer fill them in.
 */
package com.teltevio.commons.items.rest;

public class PendingInvitationsCountResponse
{
    private int _received;
    private int _sent;

    public PendingInvitationsCountResponse() {
    }

    public PendingInvitationsCountResponse(int received, int sent) {
        _received = received;
        _sent = sent;
    }

    public int getReceived()
    {
        return _received;
    }

    public void setReceived(int received)
    {
        _received = received;
    }

    public int getSent()
    {
        return _sent;
    }

    public void setSent(int sent)
    {
        _sent = sent;
    }
}

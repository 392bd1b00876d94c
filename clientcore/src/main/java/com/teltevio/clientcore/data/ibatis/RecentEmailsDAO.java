package com.teltevio.clientcore.data.ibatis;

import com.teltevio.clientcore.data.IRecentEmailsDAO;

/**
 * Recent e-mail addresses (RECENT_EMAILS). Registered for the contacts; no member is called yet.
 */
public class RecentEmailsDAO implements IRecentEmailsDAO {
}

package com.teltevio.clientcore.data;

/**
 * Recent e-mail addresses (RECENT_EMAILS table).
 */
public interface IRecentEmailsDAO {
}

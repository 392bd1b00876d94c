/*
 * Declares the account operations on the server. Each call returns at once and reports through
 * callbacks, except removeCredentials, which has no callback.
 */
package com.teltevio.clientcore.synch;

import com.teltevio.commons.items.AccountInfo;
import com.teltevio.commons.items.rest.BooleanResult;
import com.teltevio.commons.utils.ICallback;

/**
 * The user's account on the program's server. Callbacks run on the UI thread.
 */
public interface IAccountManager {

	void register(String email, ICallback<BooleanResult> resultCallback);

	void authenticate(String email, String accessCode, ICallback<BooleanResult> resultCallback);

	void resendAccessCode(String email, ICallback<BooleanResult> resultCallback);

	void removeCredentials();

	void savePublicName(String publicName, Runnable onSuccess, ICallback<Exception> onError);

	void getAccountInfo(ICallback<AccountInfo> resultCallback, ICallback<Exception> onError);
}

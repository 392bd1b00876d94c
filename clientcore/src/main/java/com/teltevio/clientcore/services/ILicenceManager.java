/*
 * Declares the licence and trial queries, software registration and key resending.
 * registerSoftware returns a RegistrationSuccess that carries the _keyWasUpgraded flag.
 */
package com.teltevio.clientcore.services;

import com.teltevio.clientcore.InvalidLicenceException;
import com.teltevio.commons.utils.ICallback;

/**
 * Licence and trial state of the program.
 */
public interface ILicenceManager {

	void init();

	boolean isRegistered();

	boolean isTrialExpired();

	long getTrialDaysRemaining();

	RegistrationSuccess registerSoftware(String email, String userKey) throws InvalidLicenceException, Exception;

	String getLicenceStatusMsg();

	String getTrialModeMessage();

	void resendKey(String email, ICallback<Boolean> resultCallback, Runnable errorCallback);

	class RegistrationSuccess {
		public boolean _keyWasUpgraded;

		public RegistrationSuccess(boolean keyWasUpgraded) {
			_keyWasUpgraded = keyWasUpgraded;
		}
	}
}

/*
 * Checks in the background for a newer release and exposes the outcome as an observable state plus
 * the release found. checkForUpdate resets the state to Pending and sends the running code
 * version; the callback then sets Failed, UpdateDetected or NoUpdate.
 */
package com.teltevio.desktop.services;

import com.teltevio.clientcore.AppConfig;
import com.teltevio.clientcore.Logger;
import com.teltevio.clientcore.services.IHttpClient;
import com.teltevio.commons.items.AppUpdateInfo;
import com.teltevio.commons.utils.JSon;
import com.teltevio.commons.utils.Version;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

/**
 * Asks the program's server for the latest release and compares it with the running version.
 */
public class UpdateDetector {

	static final String UPDATE_INFO_PATH = "/webapi/get_app_update_info";

	public enum CheckForUpdateState {
		Pending, UpdateDetected, NoUpdate, Failed
	}

	private final IHttpClient _httpClient;
	private final ReadOnlyObjectWrapper<CheckForUpdateState> _checkForUpdateState = new ReadOnlyObjectWrapper<>(CheckForUpdateState.Pending);
	/**
	 * Written by the callback and read by any caller, hence volatile.
	 */
	private volatile AppUpdateInfo _appUpdateInfo;

	public UpdateDetector(IHttpClient httpClient) {
		_httpClient = httpClient;
	}

	/**
	 * Returns at once; the state changes when the server has answered.
	 */
	public void checkForUpdate() {
		_checkForUpdateState.set(CheckForUpdateState.Pending);
		Map<String, String> params = new HashMap<>();
		params.put("version", AppConfig.LATEST_CODE_VERSION.toString());
		_httpClient.callWebApiAsync(UPDATE_INFO_PATH, params, response -> {
			if (!response.isSuccess()) {
				Logger.error("update check: " + response.errorToString());
				// Cleared so a failed check never leaves an earlier check's release readable.
				_appUpdateInfo = null;
				_checkForUpdateState.set(CheckForUpdateState.Failed);
				return;
			}
			try {
				AppUpdateInfo info = JSon.fromJson(response.getJson(), AppUpdateInfo.class);
				// Only a strictly greater server version counts: a version equal to the running
				// one gives NoUpdate with no info kept.
				boolean newer = new Version(info.getVersion()).isGreaterThan(AppConfig.LATEST_CODE_VERSION);
				// The info is set before the state, so a listener reacting to UpdateDetected
				// already reads the new release.
				_appUpdateInfo = newer ? info : null;
				_checkForUpdateState.set(newer ? CheckForUpdateState.UpdateDetected : CheckForUpdateState.NoUpdate);
			} catch (RuntimeException e) {
				Logger.error(e);
				_appUpdateInfo = null;
				_checkForUpdateState.set(CheckForUpdateState.Failed);
			}
		});
	}

	public ReadOnlyObjectProperty<CheckForUpdateState> checkForUpdateStateProperty() {
		return _checkForUpdateState.getReadOnlyProperty();
	}

	/** The release found by the last check; null when none is newer. */
	public AppUpdateInfo getAppUpdateInfo() {
		return _appUpdateInfo;
	}
}

package com.teltevio.clientcore;

import com.teltevio.commons.utils.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Program settings (config.json through the platform) and the server addresses. All addresses
 * start with one setting, the system property "teltevio.server", which defaults to this machine.
 */
public class AppConfig {

	public static final Version LATEST_CODE_VERSION = new Version(2, 0, 0);
	public static final String FILE_SEP = File.separator;

	static final String SERVER_URL_PROPERTY = "teltevio.server";
	static final String DEFAULT_SERVER_URL = "http://localhost:8765";

	private static AppConfig _instance;

	private final IPlatformSpecificServices _platform;
	private final AppConfigValues _configValues;

	private AppConfig(IPlatformSpecificServices platform) {
		_platform = platform;
		AppConfigValues values = platform.loadAppConfigValues();
		if (values.recentCollectionsPath == null) {
			values.recentCollectionsPath = new ArrayList<>();
		}
		_configValues = values;
	}

	/**
	 * Loads config.json (at the first launch the platform creates it with the launch date). The
	 * chosen program language becomes the default locale.
	 */
	public static synchronized void init() {
		_instance = new AppConfig(PlatformFactory.getPlatformServices());
		if (StringUtils.isNotBlank(_instance._configValues.appLanguage)) {
			Locale.setDefault(new Locale(_instance._configValues.appLanguage));
		}
	}

	public static AppConfig get() {
		return _instance;
	}

	public IPlatformSpecificServices platform() {
		return _platform;
	}

	public static AppConfigValues getConfigValues() {
		return _instance._configValues;
	}

	public static void commitConfigValues() {
		_instance._platform.saveAppConfigValues(_instance._configValues);
	}

	/** The program's own temporary folder, created when missing. */
	public static File getCDRTempDir() {
		File dir = new File(PlatformFactory.getPlatformServices().getUserTempDir(), "cdrtemp");
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** Name of the program in the given language ("fr" or "en"), also the name of its private folder. */
	public static String getAppName(String lang) {
		return "fr".equals(lang) ? "TelteVio Recettes" : "TelteVio Recipes";
	}

	private static String getServerURL() {
		return StringUtils.removeEnd(System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL), "/");
	}

	public static String getActivationURL() {
		return getServerURL() + "/activate";
	}

	public static String getBuyPageURL() {
		return getServerURL() + "/buy";
	}

	public static String getSupportPageURL() {
		return getServerURL() + "/support";
	}

	public static String getTermsSynchURL() {
		return getServerURL() + "/terms_synch.html";
	}

	public static String getChangeHistoryURL() {
		return getServerURL() + "/change_history.html";
	}

	public static String getWebAppServerURL() {
		return getServerURL();
	}
}

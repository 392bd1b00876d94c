package com.teltevio.clientcore;

import com.teltevio.commons.items.AccountCredentials;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the program, stored as config.json in the program's private folder.
 */
public class AppConfigValues {
	public long firstLaunchDate;
	public String appLanguage;
	public String lastCollectionOpenedPath;
	/** Most recently opened first. */
	public List<String> recentCollectionsPath = new ArrayList<>();
	public boolean multiColllectionsFeatureEnabled;
	public AccountCredentials synchCredentials;
	public String userOSDocumentDir;
	public String downloadedUpdateFile;
	public boolean reindexOnNextLaunch;
	public String lastBackupDir;
	public String lastSelectedExportDir;
	public String lastSelectedDocDir;
}

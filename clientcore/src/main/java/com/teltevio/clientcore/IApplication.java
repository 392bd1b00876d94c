package com.teltevio.clientcore;

/**
 * Life cycle of the running application.
 */
public interface IApplication {

	boolean quitApplication();

	void onStart();

	void onPause();

	void onStop();

	void onResume();
}

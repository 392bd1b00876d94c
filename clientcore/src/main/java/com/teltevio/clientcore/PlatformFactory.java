package com.teltevio.clientcore;

/**
 * Builds the one platform-services object of the process: the Windows platform on Windows, the
 * other desktop platform on every other system. The platform classes live in the desktop module,
 * so they are loaded by name.
 */
public class PlatformFactory {

	private static final String WINDOWS_PLATFORM = "com.teltevio.platforms.WindowsDesktopPlatform";
	private static final String OTHER_PLATFORM = "com.teltevio.platforms.OSXDesktopPlatform";

	private static IPlatformSpecificServices _platformServices;

	public static synchronized IPlatformSpecificServices getPlatformServices() {
		if (_platformServices == null) {
			String className = System.getProperty("os.name").toLowerCase().startsWith("windows") ? WINDOWS_PLATFORM : OTHER_PLATFORM;
			try {
				_platformServices = (IPlatformSpecificServices) Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create " + className, e);
			}
		}
		return _platformServices;
	}
}

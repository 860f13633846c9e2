package com.dorrerio.configdb.util;

/**
 * Settings of the config db layer.
 */
public class ConfigDBUtil {

	/**
	 * The work path: the NS_WDIR system property, else the NS_WDIR environment variable (with
	 * backslashes made forward slashes on Windows), else /home/appuser/work (C:/home/appuser/work
	 * on Windows).
	 * @return workPath
	 */
	public static String getWorkPath() {
		boolean windows = System.getProperty("os.name").trim().toLowerCase().startsWith("win");
		String workPath = System.getProperty("NS_WDIR");
		if (workPath == null) {
			workPath = System.getenv("NS_WDIR");
			if (workPath == null) {
				workPath = (windows ? "C:" : "") + "/home/appuser/work";
			} else if (windows) {
				workPath = workPath.replace("\\", "/");
			}
		}
		return workPath;
	}
}

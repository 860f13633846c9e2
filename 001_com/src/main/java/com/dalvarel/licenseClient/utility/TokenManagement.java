package com.dalvarel.licenseClient.utility;

import com.dorrerio.configdb.util.ConfigDBUtil;

/**
 * Paths of the files the client reads under the work path.
 */
public class TokenManagement {

	/**
	 * @return the work path, as ConfigDBUtil finds it
	 */
	public static String getWorkPath() {
		return ConfigDBUtil.getWorkPath();
	}
}

package com.dalvarel.licenseClient.services;

import com.dorrerio.configdb.crudFactory.CrudRepository;
import com.dorrerio.configdb.crudImpl.MongoCrudRepository;
import com.dalvarel.licenseClient.dto.PodDetails;

import java.util.Base64;
import java.util.Calendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * This is a service layer class for checking the saas enabled/disabled, feed frequency, secret key, bucketRate.
 * This file reads the SAAS configuration from mongo and builds the pod details used for the CR REST API.
 * 
 */
public class SaasDetails {
	
	/**
	 *  Logger object used for getting logging of the program.
	 */
	private static final Logger logger = LogManager.getLogger(SaasDetails.class);
	
	/**
	 * Various declarations of variables.
	 */
	private static final String seperator = "$";
	private static String workPath = null;
	/**
	 * Loaded on first use and replaced by updatePodDetails when SAASInfo changes.
	 */
	private static volatile PodDetails podDetails = null;

	/**
	 * This method is used to get pod details.
	 * It returns the pod details based on value.
	 * @return podDetails
	 */
	public static PodDetails getPodDetails() {
		// Fast path without the lock once the details are loaded.
		if (podDetails != null) {
			return podDetails;
		} else {
			logger.info("Pod Details is null, so initializing the object.");
			return getpodSyncronizedMethod();
		}
	}
	
	/**
	 * This method is used to get synchronized pod details.
	 * It returns the pod details syncronously.
	 * @return podDetails
	 */
	private static synchronized PodDetails getpodSyncronizedMethod() {
		logger.trace("Pod Details syncronized Method.");
		// Re-checked under the lock so that only one thread runs the mongo read.
		if (podDetails != null) {
			return podDetails;
		} else {
			try {
				 // getSaasDetails catches its own errors and returns saasEnabled "0", so a failed
				 // read is cached too and SaaS stays disabled until SAASInfo changes or a restart.
				 podDetails = getSaasDetails();
			} catch (Exception e) {
				logger.error("Exception occurred while getting pod detils: {}.", e);
			}
			return podDetails;
		}
	}
	
	/**
	 * This method is used to get the details of SAAS.
	 * It returns the pod details.
	 * @return podDetails
	 */
	private static PodDetails getSaasDetails() {
		PodDetails podDetails = new PodDetails();

		try {
			CrudRepository crud = new MongoCrudRepository();
			logger.trace("Fetch SAAS Info from mongo.");
			JSONArray saasInfo = crud.find("SAASInfo", getDBName());

			logger.debug("SAAS Info object size: {}.", saasInfo.size());
			if (saasInfo != null && !saasInfo.isEmpty()) {
				// Only the first SAASInfo document is used; any others are ignored.
				JSONObject saasDetail = (JSONObject) saasInfo.get(0);
				logger.trace("SAAS Detail object is fetched.");
				
				podDetails = buildPodDetails(saasDetail);
			} else {
				logger.debug("SAAS Info object is empty, so setting default configuration");
				podDetails.setSaasEnabled("0");
			}
		} catch (Exception e) {
			logger.error("Exception occurred while fetching saas details from mongo: {}.", e);
			podDetails.setSaasEnabled("0");
		}
		logger.info("Pod Details | saasEnabledFlag: {}, secretKey: {}, feedFrequency: {}, crProtocol: {}, crIp: {}, crPort: {}, bucketRate: {}.", 
				podDetails.getSaasEnabled(), podDetails.getSecretKey() != null ? "****" : null, podDetails.getFeedFrequency(), podDetails.getCrProtocol(), podDetails.getCrIp(), podDetails.getCrPort(), podDetails.getBucketRate());
		return podDetails;
	}
	
	/**
	 * This method is used to build the pod details from one SAASInfo document.
	 * @param saasDetail
	 * @return podDetails
	 */
	private static PodDetails buildPodDetails(JSONObject saasDetail) {
		PodDetails podDetails = new PodDetails();
		// Captured once per build and embedded in the secret key, so the key stays the same until
		// the settings are built again.
		String timestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());

		// A missing saasEnabled field yields an empty string, which falls to the else
		// branch and becomes "0".
		String saasEnabledFlag = getValueForKeys(saasDetail, "saasEnabled");
		if (saasEnabledFlag.equals("2")
				|| saasEnabledFlag.equals("1")) {
			if(saasEnabledFlag.equals("2")) {
				String feedFrequency = getValueForKeys(saasDetail, "feedFrequency");
				String accountName = getValueForKeys(saasDetail, "accountName");
				String projectName = getValueForKeys(saasDetail, "projectName");
				String projectKey = getValueForKeys(saasDetail, "projectKey");

				// With account "a", project "p", key "k" and timestamp "1000", the string
				// "a$p$k$1000" is encoded. getBytes uses the platform default charset.
				String secretKey = Base64.getEncoder().encodeToString(
						(accountName + seperator + projectName + seperator + projectKey + seperator + timestamp).getBytes());

				podDetails.setSecretKey(secretKey);
				podDetails.setFeedFrequency(feedFrequency);
			}
			// Both "1" and "2" load the CR connection fields and bucketRate; a missing
			// bucketRate becomes "5".
			String crProtocol = getValueForKeys(saasDetail, "crProtocol");
			String crIp = getValueForKeys(saasDetail, "crIp");
			String crPort = getValueForKeys(saasDetail, "crPort");
			String bucketRate = getValueForKeys(saasDetail, "bucketRate");

			podDetails.setCrProtocol(crProtocol);
			podDetails.setCrIp(crIp);
			podDetails.setCrPort(crPort);
			podDetails.setBucketRate(bucketRate);
		} else {
			/*
			 * For any value other than 1 or 2,
			 * saasEnabledFlag is set to 0 by default.
			 */
			saasEnabledFlag = "0";
		}
		podDetails.setSaasEnabled(saasEnabledFlag);
		return podDetails;
	}

	/**
	 * This method is used to replace the cached pod details with those built from a changed
	 * SAASInfo document, by the same rules as the first read.
	 * @param saasDetail
	 */
	public static void updatePodDetails(JSONObject saasDetail) {
		PodDetails updatedPodDetails = buildPodDetails(saasDetail);
		logger.info("Pod Details updated | saasEnabledFlag: {}, crProtocol: {}, crIp: {}, crPort: {}.", updatedPodDetails.getSaasEnabled(),
				updatedPodDetails.getCrProtocol(), updatedPodDetails.getCrIp(), updatedPodDetails.getCrPort());
		podDetails = updatedPodDetails;
	}
	
	/**
	 * This method is used to get the value of the specific field/key.
	 * @param saasDetail
	 * @param key
	 * @return value
	 */
	private static String getValueForKeys(JSONObject saasDetail, String key) {
		
		// Keys without a default below, such as crIp or crPort, come back as an empty string when
		// absent.
		String value = "";
		if (saasDetail.get(key) != null) {
			value = saasDetail.get(key).toString();
			logger.debug("{} found to be: {} in mongo.", key, value);
		} else if (key.equals("saasEnabledFlag")) {
			value = "0";
			logger.debug("Saas Enabled Flag not found in mongo, so using default value i.e.: {}.", value);
		} else if (key.equals("feedFrequency")) {
				value = "300000";
				logger.debug("Feed frequency not found in mongo, so using default value i.e.: {}.", value);
		} else if (key.equals("bucketRate")) {
			value = "5";
			logger.debug("Bucket rate not found in mongo, so using default value i.e.: {}.", value);
	}
		return value;
	}
	
	/**
	 * This method is used to get the DB Name.
	 * It returns the value of the DB name.
	 * @return dbName
	 */
	private static String getDBName() {
		String controllerPath = "";
		try {
			String dbName = "config_db";
			controllerPath = getWorkPath();
			// An empty or null work path falls through to the catch and yields "config_db".
			if (controllerPath == null || controllerPath.equals("")) {
				logger.error("Controller path is null.");
				throw new Exception("Controller path is not available. So passing the defaut db name.");
			}

			// "/x/work2" gives "config_db_work2", while a last segment of "work" in any case keeps
			// "config_db". A trailing slash is ignored because split drops trailing empty strings.
			String[] strArr = controllerPath.split("/");
			String controllerName =  strArr[strArr.length - 1];

			if (!controllerName.equalsIgnoreCase("work")) {
				dbName += "_" + controllerName;
			}
			logger.debug("DB Name: {}", dbName);
			return dbName;
		} catch (Exception e) {
			logger.error("Exception occurred while getting db name: {}.", e);
			return "config_db";
		}
	}
	
	/**
	 * This method is used to get the work path of SAAS.
	 * It returns the value of the work path.
	 * @return workPath
	 */
	private static String getWorkPath() {
		try {
			if (workPath != null)
				return workPath;
			else {
				logger.trace("Work path found null, so initializing the work path.");
				// Windows paths are normalized to forward slashes below
				String osname = System.getProperty("os.name").trim().toLowerCase();

				// Order of precedence: the NS_WDIR system property, then the NS_WDIR environment
				// variable, then an OS-specific default.
				workPath = System.getProperty("NS_WDIR");

				if (workPath == null) {
					workPath = System.getenv("NS_WDIR");
					if (workPath == null) {
						if (osname.startsWith("win")) {
							workPath = "C:/home/appuser/work";
						} else {
							workPath = "/home/appuser/work";
						}
					} else {
						if (osname.startsWith("win")) {
							// Only a value from the environment has backslashes replaced; a
							// system-property value is used as given.
							workPath = workPath.replace("\\", "/");
						}
						logger.debug("Work path found: {}.", workPath);
						return workPath;
					}
				}
				// The result is kept in the static field, so later calls return it without reading
				// properties again.
				return workPath;
			}
		} catch (Exception e) {
			logger.error("Exception occurred while getting work path.");
			return workPath;
		}
	}
}

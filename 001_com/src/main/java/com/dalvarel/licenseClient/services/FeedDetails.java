package com.dalvarel.licenseClient.services;

import com.dalvarel.licenseClient.dto.ConsumptionDetails;
import com.dalvarel.licenseClient.dto.RequestDetails;
import com.dalvarel.licenseClient.dto.ResponsePayload;
import com.dalvarel.licenseClient.dto.UsageRequestDetails;
import com.dalvarel.licenseClient.tomcatHttpClient.HttpClient;
import com.dalvarel.licenseClient.utility.ResponseUtil;

import java.net.InetAddress;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is a service layer class for calling the push consumption API to CR.
 * This file is used to add all the parameter details to the consumption array list.
 * 
 */
public class FeedDetails {
	
	/**
	 *  Logger object used for getting logging of the program.
	 */
	private static final Logger logger = LogManager.getLogger(FeedDetails.class);
	
	/**
	 * Various declarations of variables.
	 */
	private transient Random random = new Random();
	/**
	 * Nothing in this class clears the list after a push, so a reused instance sends its earlier
	 * entries again.
	 */
	List<ConsumptionDetails> consumptionDetails = new ArrayList<ConsumptionDetails>();
	private String secretKey;
	private String sourceIp;
	/**
	 * Stays 0 when the no-arg constructor is used.
	 */
	private long streamId;
	private Map<String, String> tags = new HashMap<String, String>();

	/**
	 * This method is used to add the details to the parameter.
	 * It gets details and add into the parameter.
	 * @param serviceId.
	 * @param parameterId.
	 * @param usage.
	 * @param duration.
	 * @param timestamp
	 */
	public void addFeed(String serviceId, String parameterId, double usage, long duration, long timestamp) {
		// bucketRate is read on every add. A missing or non-numeric value throws
		// NumberFormatException, a value of 0 throws ArithmeticException in the modulo, and in
		// either case no entry is added.
		consumptionDetails.add(new ConsumptionDetails(serviceId, parameterId, usage, duration, timestamp, getSlotIdBasedOnTimestamp(timestamp,
				Integer.parseInt(SaasDetails.getPodDetails().getBucketRate()))));
	}
	
	/**
	 * This method is used to add a tag.
	 * It adds into the map the details of the tags key and value.
	 * @param key.
	 * @param value.
	 */
	public void addTags(String key, String value) {
		// A repeated key overwrites the earlier value.
		tags.put(key, value);
	}
	
	/**
	 * This method is used to hit the right API.
	 * It gives the response after the http request hits CR.
	 * @exception Exception.
	 * @return responsePayload
	 */
	public ResponsePayload feedPush() throws Exception {
		// Pushing needs saasEnabled "2", the only mode in which SaasDetails loads the secret key
		// and feed frequency. With "1" the disabled response is returned.
		if (!SaasDetails.getPodDetails().getSaasEnabled().equals("2")) {
			return ResponseUtil.responseifSaasDisabled();
		}

		ResponsePayload response = feedPush(this);

		// 200 to 399 is returned, anything else throws with the server's status message.
		if (response.getStatus().getStatusCode() >= 200 && response.getStatus().getStatusCode() < 400) {
			return response;
		} else {
			logger.error("Exception during the add of the consumption.");
			throw new Exception("Failed due to :" + response.getStatus().getMessage());
		}
	}
	
	/**
	 * This method is used to do a RESTCall to requested url.
	 * It gets the secret API and API URL/method and hits the CR.
	 * It returns the response payload back to be used by client.
	 * @param feedDetails.
	 * @exception Exception.
	 * @return responsePayload
	 */
	private ResponsePayload feedPush(FeedDetails feedDetails) throws Exception {
		logger.trace("Push Consumption triggered.");
		
		RequestDetails requestDetails = new RequestDetails();
		/**
		 * 	Setting the URL, request type and payload
		 */
		requestDetails.setUrl(SaasDetails.getPodDetails().getCRUrl() + "/CavLicensing/cr/consumption/feed");
		requestDetails.setReqtype("POST");
		requestDetails.setPayload(feedDetails);
		
		HttpClient httpClient = HttpClient.getInstance();
		ResponsePayload feed = httpClient.processHttpRequest(requestDetails);
		logger.debug("Push consumption trigerred: {}.", feed);
		
		return feed;
	}
	
	/**
	 * This method generates the slotId based on timestamp and bucketRate.
	 * The slot id is built from the UTC day of month, the hour and
	 * the minute modulo bucketRate, i.e. (day * 100 + hour) * 100 + minSlot.
	 * 
	 * @return slotId.
	 */
	private int getSlotIdBasedOnTimestamp(long timestamp, int bucketRate) {
		// The timestamp is read as epoch milliseconds in UTC, so the host time zone never shifts
		// the slot.
		LocalDateTime localDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneOffset.UTC);
		int day = localDateTime.getDayOfMonth();
		int hour = localDateTime.getHour();
		
		/**
		 *  Minute slot within the bucket.
		 */
		int minSlot = (localDateTime.getMinute() % bucketRate);
		
		// Day 17, hour 9, minute 23 and bucketRate 5 give minSlot 3 and slotId (1700 + 9) * 100 +
		// 3 = 170903.
		int slotId = (day * 100 + hour) * 100 + minSlot; 
		
		return slotId;
	}
	
	/**
	 * This method is used to do a RESTCall to requested url.
	 * It gets the secret API and API URL/method and hits the CR.
	 * It returns the response payload back to be used by client.
	 * @param usageRequestDetails.
	 * @exception Exception.
	 * @return responsePayload
	 */
	public ResponsePayload getUsageBasedOnGranularity(UsageRequestDetails usageRequestDetails) throws Exception {
		if (!SaasDetails.getPodDetails().getSaasEnabled().equals("2")) {
			return ResponseUtil.responseifSaasDisabled();
		}
		// Unlike feedPush, the status code is not checked here; error responses reach the caller
		// as they are.
		ResponsePayload responsePayload = getUsageBasedOnGranularityRESTCall(usageRequestDetails);
		logger.debug("Get usage based on granularity response : {}.", responsePayload);
		return responsePayload;
	}

	/**
	 * This method is used to do a RESTCall to requested url.
	 * It gets the secret API and API URL/method and hits the CR.
	 * It returns the response payload back to be used by client.
	 * @param usageRequestDetails.
	 * @exception Exception.
	 * @return responsePayload
	 */
	private ResponsePayload getUsageBasedOnGranularityRESTCall(UsageRequestDetails usageRequestDetails) throws Exception {

		RequestDetails requestDetails = new RequestDetails();
		/**
		 * Setting the URL, request type and payload
		 */
		requestDetails.setUrl(SaasDetails.getPodDetails().getCRUrl()	+ "/CavLicensing/cr/consumption/getUsageBasedOnGranularity");
		requestDetails.setReqtype("POST");
		requestDetails.setPayload(usageRequestDetails);

		HttpClient httpClient = HttpClient.getInstance();
		return httpClient.processHttpRequest(requestDetails);
	}
	
	/**
	 * Leaves secretKey and sourceIp null and streamId 0.
	 */
	public FeedDetails() {
	}
	
	public FeedDetails(String secretKey, long streamId) {
		this.secretKey = secretKey;
		this.streamId = streamId;
		// The address is resolved once, at construction.
		sourceIp = getSourceIp();
	}
	
	private String getSourceIp() {
		try {
			InetAddress localhost = InetAddress.getLocalHost();
			logger.info("Getting the source ip.");
			return localhost.getHostAddress().trim();
		} catch (Exception  e) {
			logger.error("Exception during getting the source ip: {}.", e);
			e.printStackTrace();
			// A failed lookup leaves sourceIp null, and construction still succeeds.
			return null;
		}
	}
	
	// Getter and Setter methods
	/**
	 * @return the secretKey
	 */
	public String getSecretKey() {
		return secretKey;
	}
	
	/**
	 * @param secretKey
	 */
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	/**
	 * @return the tags
	 */
	public Map<String, String> getTags() {
		return tags;
	}

	/**
	 * @param tags the tags to set
	 */
	public void setTags(Map<String, String> tags) {
		this.tags = tags;
	}

	/**
	 * @return the Consumption
	 */
	public List<ConsumptionDetails> getConsumptions() {
		// Returns the live list, so changes made through it affect the next push.
		return consumptionDetails;
	}

	/**
	 * @param consumptionDetails the Consumption to set
	 */
	public void setConsumptions(List<ConsumptionDetails> consumptionDetails) {
		this.consumptionDetails = consumptionDetails;
	}

	
	/**
	 * @return the consumptionDetails
	 */
	public List<ConsumptionDetails> getconsumptionDetails() {
		// Same field as getConsumptions; both accessor pairs read and replace the same list.
		return consumptionDetails;
	}

	/**
	 * @param consumptionDetails the consumptionDetails to set
	 */
	public void setconsumptionDetails(List<ConsumptionDetails> consumptionDetails) {
		this.consumptionDetails = consumptionDetails;
	}

	@Override
	public String toString() {
		return "FeedDetails [consumptionDetails=" + consumptionDetails + ", secretKey=" + secretKey + ", sourceIp="
				+ sourceIp + ", streamId=" + streamId + ", tags=" + tags + "]";
	}

	
		
}

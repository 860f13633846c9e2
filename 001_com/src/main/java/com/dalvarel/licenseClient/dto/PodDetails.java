package com.dalvarel.licenseClient.dto;

/**
 * SaaS settings of this pod, built by SaasDetails from a SAASInfo document.
 */
public class PodDetails {

	private String saasEnabled;
	private String secretKey;
	private String feedFrequency;
	private String crProtocol;
	private String crIp;
	private String crPort;
	private String bucketRate;

	/**
	 * @return the base URL of the CR server, e.g. http://host:8080, to which the services append
	 *         /CavLicensing/cr/...
	 */
	public String getCRUrl() {
		return crProtocol + "://" + crIp + ":" + crPort;
	}

	/**
	 * @return the saasEnabled flag: "0", "1" or "2"
	 */
	public String getSaasEnabled() {
		return saasEnabled;
	}

	/**
	 * @param saasEnabled the saasEnabled flag to set
	 */
	public void setSaasEnabled(String saasEnabled) {
		this.saasEnabled = saasEnabled;
	}

	/**
	 * @return the secretKey
	 */
	public String getSecretKey() {
		return secretKey;
	}

	/**
	 * @param secretKey the secretKey to set
	 */
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	/**
	 * @return the feedFrequency
	 */
	public String getFeedFrequency() {
		return feedFrequency;
	}

	/**
	 * @param feedFrequency the feedFrequency to set
	 */
	public void setFeedFrequency(String feedFrequency) {
		this.feedFrequency = feedFrequency;
	}

	/**
	 * @return the crProtocol
	 */
	public String getCrProtocol() {
		return crProtocol;
	}

	/**
	 * @param crProtocol the crProtocol to set
	 */
	public void setCrProtocol(String crProtocol) {
		this.crProtocol = crProtocol;
	}

	/**
	 * @return the crIp
	 */
	public String getCrIp() {
		return crIp;
	}

	/**
	 * @param crIp the crIp to set
	 */
	public void setCrIp(String crIp) {
		this.crIp = crIp;
	}

	/**
	 * @return the crPort
	 */
	public String getCrPort() {
		return crPort;
	}

	/**
	 * @param crPort the crPort to set
	 */
	public void setCrPort(String crPort) {
		this.crPort = crPort;
	}

	/**
	 * @return the bucketRate
	 */
	public String getBucketRate() {
		return bucketRate;
	}

	/**
	 * @param bucketRate the bucketRate to set
	 */
	public void setBucketRate(String bucketRate) {
		this.bucketRate = bucketRate;
	}
}

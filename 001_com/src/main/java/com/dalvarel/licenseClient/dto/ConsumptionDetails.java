package com.dalvarel.licenseClient.dto;

/**
 * One usage entry of a feed; Gson sends its fields.
 */
public class ConsumptionDetails {

	private String serviceId;
	private String parameterId;
	private double usage;
	private long duration;
	private long timestamp;
	private int slotId;

	/**
	 * @param serviceId
	 * @param parameterId
	 * @param usage
	 * @param duration
	 * @param timestamp epoch milliseconds
	 * @param slotId
	 */
	public ConsumptionDetails(String serviceId, String parameterId, double usage, long duration, long timestamp,
			int slotId) {
		this.serviceId = serviceId;
		this.parameterId = parameterId;
		this.usage = usage;
		this.duration = duration;
		this.timestamp = timestamp;
		this.slotId = slotId;
	}
}

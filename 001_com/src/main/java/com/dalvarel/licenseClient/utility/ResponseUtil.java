package com.dalvarel.licenseClient.utility;

import com.dalvarel.licenseClient.dto.ResponsePayload;

/**
 * Responses that the services answer without calling CR.
 */
public class ResponseUtil {

	/**
	 * @return a new response whose status (403, outside the success range 200-399) says that SaaS
	 *         is disabled
	 */
	public static ResponsePayload responseifSaasDisabled() {
		ResponsePayload responsePayload = new ResponsePayload();
		responsePayload.setStatus(new ResponsePayload.Status(403, "SaaS is disabled for this pod."));
		return responsePayload;
	}
}

package com.dalvarel.licenseClient.services;

import com.dalvarel.licenseClient.dto.Account;
import com.dalvarel.licenseClient.dto.CancelLicenseSubscriptionDetails;
import com.dalvarel.licenseClient.dto.CheckoutSessionDetails;
import com.dalvarel.licenseClient.dto.RequestDetails;
import com.dalvarel.licenseClient.dto.ResponsePayload;
import com.dalvarel.licenseClient.tomcatHttpClient.HttpClient;
import com.dalvarel.licenseClient.utility.CardStatusConsumeAndNotify;
import com.dalvarel.licenseClient.utility.ResponseUtil;
import com.dalvarel.licenseClient.utility.TokenManagement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is a service layer class for calling CR using client API.
 * This file is used to get the account information by passing the correct details.
 * 
 */
public class AccountService {

	/**
	 *  Logger object used for getting logging of the program.
	 */
	private static final Logger logger = LogManager.getLogger(AccountService.class);
	
	/**
	 * This method is used to get the account information.
	 * It gets the url to request, request type and account
	 * details, hit with the Http Client and get the response
	 * payload sent back from CR.
	 * It returns the response payload to be used by client.
	 * @param account. Takes account details.
	 * @return responsePayload
	 * @throws Exception
	 */
	public ResponsePayload getAccount(Account account) throws Exception {
		
		logger.trace("Information of the get account in response payload.");
		// Account calls go ahead only when saasEnabled is "1" or "2". Any other value returns the
		// canned disabled response without a network call and without throwing, so callers must
		// inspect the response.
		if (!SaasDetails.getPodDetails().getSaasEnabled().equals("2") && !SaasDetails.getPodDetails().getSaasEnabled().equals("1")) {
			return ResponseUtil.responseifSaasDisabled();
		}

		// The CR URL comes from pod details that SaasDetails caches; a running
		// SaasDetailsChangeStream replaces them when a SAASInfo document changes.
		RequestDetails requestDetails = new RequestDetails();

		/**
		 * Setting the URL, request type and payload
		 */
		requestDetails.setUrl(SaasDetails.getPodDetails().getCRUrl() + "/CavLicensing/cr/account/getAccount");
		requestDetails.setReqtype("POST");
		requestDetails.setPayload(account);

		HttpClient httpClient = HttpClient.getInstance();
		ResponsePayload response = httpClient.processHttpRequest(requestDetails);
		logger.debug("Response payload of the get account: {}.", response);
		// Any status from 200 to 399 counts as success, so a 302 is returned like a 200. Anything
		// else, such as 404 or 500, throws with the server's status message after "Failed due to
		// :".
		if (response.getStatus().getStatusCode() >= 200 && response.getStatus().getStatusCode() < 400) {
			return response;
		} else {
				logger.error("Exception during the response payload of the get account.");
				throw new Exception("Failed due to :" + response.getStatus().getMessage());
			}
	}
	
	/**
	 * This method is used to create the account.
	 * It gets the url to request, request type and account
	 * details, hit with the Http Client and get the response
	 * payload sent back from CR.
	 * It returns the response payload to be used by client.
	 * @param account. Takes account details.
	 * @return responsePayload.
	 * @throws Exception
	 */
	public ResponsePayload createAccount(Account account) throws Exception {
		
		logger.trace("Information for creating the account in response payload.");
		// Same gate as getAccount: only "1" or "2" reach CR.
		if (!SaasDetails.getPodDetails().getSaasEnabled().equals("2") && !SaasDetails.getPodDetails().getSaasEnabled().equals("1")) {
			return ResponseUtil.responseifSaasDisabled();
		}

		RequestDetails requestDetails = new RequestDetails();

		/**
		 * Setting the URL, request type and payload
		 */
		requestDetails.setUrl(SaasDetails.getPodDetails().getCRUrl() + "/CavLicensing/cr/account/createAccount");
		requestDetails.setReqtype("POST");
		requestDetails.setPayload(account);

		HttpClient httpClient = HttpClient.getInstance();
		ResponsePayload response = httpClient.processHttpRequest(requestDetails);
		logger.debug("Response payload of the create account: {}.", response);
		// Same success range as getAccount: 200 to 399 is returned, anything else throws.
		if (response.getStatus().getStatusCode() >= 200 && response.getStatus().getStatusCode() < 400) {
			return response;
		} else {
				logger.error("Exception during the response payload of the create account.");
				throw new Exception("Failed due to :" + response.getStatus().getMessage());
			}
	}

	/**
	 * This method is used to update an account.
	 * It gets the url to request, request type and account
	 * details, hit with the Http Client and get the response
	 * payload sent back from CR.
	 * It returns the response payload to be used by client.
	 * @param account. Takes account details.
	 * @return responsePayload.
	 * @throws Exception
	 */
	public ResponsePayload updateAccount(Account account) throws Exception {
		
		logger.trace("Information for updating the account in response payload.");
		// Same gate as getAccount: only "1" or "2" reach CR.
		if (!SaasDetails.getPodDetails().getSaasEnabled().equals("2") && !SaasDetails.getPodDetails().getSaasEnabled().equals("1")) {
			return ResponseUtil.responseifSaasDisabled();
		}

		RequestDetails requestDetails = new RequestDetails();

		/**
		 * Setting the URL, request type and payload
		 */
		requestDetails.setUrl(SaasDetails.getPodDetails().getCRUrl() + "/CavLicensing/cr/account/updateAccount");
		requestDetails.setReqtype("POST");
		requestDetails.setPayload(account);

		HttpClient httpClient = HttpClient.getInstance();
		ResponsePayload response = httpClient.processHttpRequest(requestDetails);
		logger.debug("Response payload of the update account: {}.", response);
		// Same success range as getAccount: 200 to 399 is returned, anything else throws.
		if (response.getStatus().getStatusCode() >= 200 && response.getStatus().getStatusCode() < 400) {
			return response;
		} else {
				logger.error("Exception during the response payload of the update account.");
				throw new Exception("Failed due to :" + response.getStatus().getMessage());
			}
	}
	
    /**
     * This method is used to get all the cards associated with the account.
     * It gets the url to request, request type and account
     * details, hit with the Http Client and get the response
     * payload sent back from CR.
     *  It returns the response payload to be used by client.
     * @param account. Takes account details.
     * @return responsePayload.
     * @throws Exception
     */
	public ResponsePayload getAccountCards(Account account) throws Exception {
		
		logger.trace("Information for getting the account cards details in response payload.");
		// The gate runs before the account is touched. Past it, a null account throws
		// NullPointerException at the card-list flag check.
		if (!SaasDetails.getPodDetails().getSaasEnabled().equals("2") && !SaasDetails.getPodDetails().getSaasEnabled().equals("1")) {
			return ResponseUtil.responseifSaasDisabled();
		}

		/**
		 * Consume the card status notification when the card list has been updated.
		 */
		if (account.isUpdatedCardListFlag())
			CardStatusConsumeAndNotify.getInstance().consume();
	
		// When the updated-card-list flag is set, consume runs first, and the cards request is
		// sent only after it returns.
		RequestDetails requestDetails = new RequestDetails();

		/**
		 * Setting the URL, request type and payload
		 */
		requestDetails.setUrl(SaasDetails.getPodDetails().getCRUrl() + "/CavLicensing/cr/account/getCards");
		requestDetails.setReqtype("POST");
		requestDetails.setPayload(account);

		HttpClient httpClient = HttpClient.getInstance();
		ResponsePayload response = httpClient.processHttpRequest(requestDetails);
		logger.debug("Response payload of the get account cards: {}.", response);
		// Same success range as getAccount: 200 to 399 is returned, anything else throws.
		if (response.getStatus().getStatusCode() >= 200 && response.getStatus().getStatusCode() < 400) {
			return response;
		} else {
				logger.error("Exception during the response payload of the get account cards.");
				throw new Exception("Failed due to :" + response.getStatus().getMessage());
			}
	}
	
	/**
     * This method is used to create a checkout session.
     * It gets the url to request, request type and checkout
     * details, hit with the Http Client and get the response
     * payload sent back from CR.
     * It returns the response payload to be used by client.
     * @param sessionDetails. Takes checkout session details.
     * @return responsePayload
     * @throws Exception
     */
	public ResponsePayload createCheckoutSession(CheckoutSessionDetails sessionDetails) throws Exception {
		
		logger.trace("Information for creating the checkout session in response payload.");
		// Same gate as getAccount: only "1" or "2" reach CR.
		if (!SaasDetails.getPodDetails().getSaasEnabled().equals("2") && !SaasDetails.getPodDetails().getSaasEnabled().equals("1")) {
			return ResponseUtil.responseifSaasDisabled();
		}

		RequestDetails requestDetails = new RequestDetails();

		/**
		 * Setting the URL, request type and payload
		 */
		requestDetails.setUrl(SaasDetails.getPodDetails().getCRUrl() + "/CavLicensing/cr/account/createCheckoutSession");
		requestDetails.setReqtype("POST");
		requestDetails.setPayload(sessionDetails);

		HttpClient httpClient = HttpClient.getInstance();
		ResponsePayload response = httpClient.processHttpRequest(requestDetails);
		logger.debug("Response payload of the create checkout session: {}.", response);
		// Unlike the other calls, the status message is also written to the error log before
		// throwing.
		if (response.getStatus().getStatusCode() >= 200 && response.getStatus().getStatusCode() < 400) {
			return response;
		} else {
			logger.error("Exception occurred while creating checkout session: {}.", response.getStatus().getMessage());
			throw new Exception("Failed due to :" + response.getStatus().getMessage());
		}
	}
	
	/**
	 * This method is used to cancel a license subscription.
	 * It gets the url to request, request type and subscription
	 * details, hit with the Http Client and get the response
	 * payload sent back from CR.
	 * It returns the response payload to be used by client.
	 * @param cancelLicenseSubscriptionDetails. Takes subscription details.
	 * @return responsePayload
	 * @throws Exception
	 */
	public ResponsePayload cancelLicenseSubscription(CancelLicenseSubscriptionDetails cancelLicenseSubscriptionDetails) throws Exception {
		
		logger.trace("Information for cancel the license subscription in response payload.");
		// Same gate as getAccount: only "1" or "2" reach CR.
		if (!SaasDetails.getPodDetails().getSaasEnabled().equals("2") && !SaasDetails.getPodDetails().getSaasEnabled().equals("1")) {
			return ResponseUtil.responseifSaasDisabled();
		}

		RequestDetails requestDetails = new RequestDetails();

		/**
		 * Setting the URL, request type and payload
		 */
		requestDetails.setUrl(SaasDetails.getPodDetails().getCRUrl() + "/CavLicensing/cr/account/cancelLicenseSubscription");
		requestDetails.setReqtype("POST");
		requestDetails.setPayload(cancelLicenseSubscriptionDetails);

		HttpClient httpClient = HttpClient.getInstance();
		ResponsePayload response = httpClient.processHttpRequest(requestDetails);
		logger.debug("Response payload of the cancel license subscription: {}.", response);
		// Same success range as getAccount: 200 to 399 is returned, anything else throws.
		if (response.getStatus().getStatusCode() >= 200 && response.getStatus().getStatusCode() < 400) {
			return response;
		} else {
				logger.error("Exception during the response payload of the cancel license subscription.");
				throw new Exception("Failed due to :" + response.getStatus().getMessage());
			}
	}
	
	/**
	 * This method is used to get the card status template.
	 * It produces the card status notification and reads the file cardStatusTemplate.html.
	 * It returns the template content, or null if the file does not exist.
	 * @param status not used.
	 * @return template content
	 * @throws Exception
	 */
	public String getCardStatusTemplate(boolean status) throws Exception {
		
		logger.trace("Information for cgetting the card status template.");
		/**
		 * Calling consume produce, not in thread. Directly calling producing.
		 */
		CardStatusConsumeAndNotify.getInstance().produce();
		
		// produce() above runs on every call, before the file is read and whatever the status
		// argument is. The SaaS flag is not checked here.
		StringBuilder sbr = new StringBuilder();
		// The path is built under TokenManagement's work path; a work path of /w gives
		// /w/webapps/sys/saas/cardStatusTemplate.html.
		String fileName = TokenManagement.getWorkPath() +  "/webapps/sys/saas/cardStatusTemplate.html";
		File file = new File(fileName);
		String str;
		// try-with-resources closes the reader on every exit, including the return from inside the
		// block.
		try (BufferedReader in = file.exists() ? new BufferedReader(new FileReader(fileName)) : null) {
			if(file.exists()) {
				// readLine strips line terminators and nothing is appended between lines, so the
				// returned text contains no line breaks.
				while ((str = in.readLine()) != null) {
				   /**
					* Appending each line to the string builder.
					*/
					sbr.append(str);
				}
				return sbr.toString();
			} else
				return null;
		}
	}
	
}

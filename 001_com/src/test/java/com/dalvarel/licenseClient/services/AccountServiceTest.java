/*
 * Calls AccountService and FeedDetails against the CR server that StandIns starts, or against an
 * AnsweringServer that returns a chosen status, and checks what comes back. The tests show how the
 * saasEnabled value gates each kind of call, which status codes count as success, and how
 * getAccountCards with the updated-card-list flag set blocks until getCardStatusTemplate is
 * called. Settings changed through StandIns.use are reset after each test.
 */
package com.dalvarel.licenseClient.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dalvarel.licenseClient.AnsweringServer;
import com.dalvarel.licenseClient.StandIns;
import com.dalvarel.licenseClient.dto.Account;
import com.dalvarel.licenseClient.dto.CancelLicenseSubscriptionDetails;
import com.dalvarel.licenseClient.dto.CheckoutSessionDetails;
import com.dalvarel.licenseClient.dto.ResponsePayload;
import com.dalvarel.licenseClient.dto.UsageRequestDetails;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AccountServiceTest {

	/**
	 * JUnit builds a new instance for each test, so these objects, and the card-list flag set on
	 * account, never carry over from one test to the next.
	 */
	private final AccountService accountService = new AccountService();
	private final Account account = new Account();
	private final UsageRequestDetails usageRequest = new UsageRequestDetails();

	@BeforeAll
	static void startStandIns() throws Exception {
		StandIns.start(new File("work").getAbsolutePath());
	}

	AccountServiceTest() {
		account.setAccountName("acct");
		usageRequest.setAccountName("acct");
		usageRequest.setGranularity("HOUR");
	}

	@AfterEach
	void restoreSettings() throws Exception {
		StandIns.use(StandIns.saasInfo("2", StandIns.crPort));
	}

	/**
	 * Fails unless the status is 200, then reads one field of the data, which Gson leaves as a Map
	 * when it parses into an Object field.
	 */
	private static Object data(ResponsePayload response, String key) {
		assertEquals(200, response.getStatus().getStatusCode());
		return ((Map<?, ?>) response.getData()).get(key);
	}

	/**
	 * A feed with one addFeed entry, enough for feedPush to send.
	 */
	private FeedDetails oneFeed() {
		FeedDetails feedDetails = new FeedDetails("key", 1);
		feedDetails.addFeed("svc", "param", 1, 1, 1);
		return feedDetails;
	}

	@Test
	void accountCallsReachCR() throws Exception {
		// The tests expect CR to answer with the fields it was sent, so accountName comes back in
		// the data.
		assertEquals("acct", data(accountService.getAccount(account), "accountName"));
		assertEquals("acct", data(accountService.createAccount(account), "accountName"));
		assertEquals("acct", data(accountService.updateAccount(account), "accountName"));
		assertEquals("acct", data(accountService.getAccountCards(account), "accountName"));
	}

	@Test
	void checkoutSessionAndCancellationReachCR() throws Exception {
		CheckoutSessionDetails session = new CheckoutSessionDetails();
		session.setSessionId("session1");
		assertEquals("session1", data(accountService.createCheckoutSession(session), "sessionId"));

		CancelLicenseSubscriptionDetails cancellation = new CancelLicenseSubscriptionDetails();
		cancellation.setSubscriptionId("subscription1");
		assertEquals("subscription1", data(accountService.cancelLicenseSubscription(cancellation), "subscriptionId"));
	}

	@Test
	void usageQueryReachesCR() throws Exception {
		assertEquals("HOUR", data(new FeedDetails().getUsageBasedOnGranularity(usageRequest), "granularity"));
	}

	@Test
	void saasEnabledGatesTheCalls() throws Exception {
		// "1" reaches CR for account calls only; feeds and usage need "2".
		StandIns.use(StandIns.saasInfo("1", StandIns.crPort));
		assertEquals("acct", data(accountService.getAccount(account), "accountName"));
		assertEquals(403, oneFeed().feedPush().getStatus().getStatusCode());
		assertEquals(403, new FeedDetails().getUsageBasedOnGranularity(usageRequest).getStatus().getStatusCode());

		// Any other value becomes "0": no CR address is loaded and the disabled response comes back.
		StandIns.use(StandIns.saasInfo("3", StandIns.crPort));
		assertEquals("0", SaasDetails.getPodDetails().getSaasEnabled());
		// 403 is the status that ResponseUtil.responseifSaasDisabled builds, with no request made
		// to CR.
		assertEquals(403, accountService.getAccount(account).getStatus().getStatusCode());
	}

	@Test
	void onlyStatusTwoHundredToThreeNinetyNineSucceeds() throws Exception {
		// AnsweringServer always replies with HTTP 200 and puts the chosen status in the body, so
		// only the body's status decides success.
		AnsweringServer cr = new AnsweringServer();
		StandIns.use(StandIns.saasInfo("2", cr.port));

		cr.answer = AnsweringServer.status(302, "Found");
		// 302 lies inside 200-399, so it is handed back rather than thrown.
		assertEquals(302, accountService.getAccount(account).getStatus().getStatusCode());

		cr.answer = AnsweringServer.status(500, "boom");
		// A status outside that range throws, with the server's message after "Failed due to :".
		assertEquals("Failed due to :boom", assertThrows(Exception.class, () -> accountService.getAccount(account)).getMessage());
		assertEquals("Failed due to :boom", assertThrows(Exception.class, () -> oneFeed().feedPush()).getMessage());
		// The usage query hands any status back unchecked.
		assertEquals(500, new FeedDetails().getUsageBasedOnGranularity(usageRequest).getStatus().getStatusCode());
	}

	@Test
	void flaggedCardListWaitsForTheCardStatusPage(@TempDir Path emptyWorkPath) throws Exception {
		account.setUpdatedCardListFlag(true);
		// getAccountCards runs on another thread because, with the flag set, it blocks in
		// CardStatusConsumeAndNotify.consume; the checked exception is wrapped since a Supplier
		// cannot throw it.
		CompletableFuture<ResponsePayload> cards = CompletableFuture.supplyAsync(() -> {
			try {
				return accountService.getAccountCards(account);
			} catch (Exception e) {
				throw new CompletionException(e);
			}
		});
		// Half a second with the future still open shows that the call is waiting for the
		// notification.
		Thread.sleep(500);
		assertFalse(cards.isDone());

		// The page's lines come back joined without line breaks.
		String page = String.join("", Files.readAllLines(Path.of("work/webapps/sys/saas/cardStatusTemplate.html")));
		// This call is what lets the blocked getAccountCards finish within the ten seconds allowed
		// below.
		assertEquals(page, accountService.getCardStatusTemplate(true));
		assertEquals("acct", data(cards.get(10, TimeUnit.SECONDS), "accountName"));

		// With a work path that holds no template file, the method returns null.
		System.setProperty("NS_WDIR", emptyWorkPath.toString());
		try {
			assertNull(accountService.getCardStatusTemplate(true));
		} finally {
			// Restored in a finally because getDBConnection names the config db from the work
			// path's last folder, so a leftover temporary path would point later tests at another
			// database.
			System.setProperty("NS_WDIR", new File("work").getAbsolutePath());
		}
	}
}

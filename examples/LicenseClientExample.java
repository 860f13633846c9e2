/*
 * The library's example: a host that embeds the licence client starts the SaaS settings change
 * stream, calls a few services and prints their answers, then prints the SaaS settings each time
 * a new SAASInfo document changes them. Run it as the README says; stop it with Ctrl-C.
 */
import com.dalvarel.licenseClient.UsageFeed;
import com.dalvarel.licenseClient.dto.Account;
import com.dalvarel.licenseClient.dto.PodDetails;
import com.dalvarel.licenseClient.dto.UsageRequestDetails;
import com.dalvarel.licenseClient.services.AccountService;
import com.dalvarel.licenseClient.services.FeedDetails;
import com.dalvarel.licenseClient.services.SaasDetails;
import com.dalvarel.licenseClient.utility.SaasDetailsChangeStream;
import com.dorrerio.changestream.constants.ChangeStreamEnum;

import java.util.Map;

public class LicenseClientExample {

	public static void main(String[] args) throws Exception {
		new SaasDetailsChangeStream(ChangeStreamEnum.MONCONFIG, "SAASInfo", SaasDetails.getPodDetails()).start();

		Account account = new Account();
		account.setAccountName("demoAccount");
		account.setProjectName("demoProject");
		AccountService accountService = new AccountService();
		System.out.println("getAccount: " + accountService.getAccount(account));
		System.out.println("getAccountCards: " + accountService.getAccountCards(account));

		UsageRequestDetails usageRequest = new UsageRequestDetails();
		usageRequest.setAccountName("demoAccount");
		usageRequest.setGranularity("HOUR");
		System.out.println("getUsageBasedOnGranularity: " + new FeedDetails().getUsageBasedOnGranularity(usageRequest));
		System.out.println("feed: " + new UsageFeed().feed("", -1, "svc1", "param1", 1.5, 60000, System.currentTimeMillis(), Map.of("region", "eu")));

		String shown = null;
		while (true) {
			PodDetails podDetails = SaasDetails.getPodDetails();
			String settings = "saasEnabled=" + podDetails.getSaasEnabled() + ", CR=" + podDetails.getCRUrl();
			if (!settings.equals(shown)) {
				System.out.println("SaaS settings: " + settings);
				shown = settings;
			}
			Thread.sleep(1000);
		}
	}
}

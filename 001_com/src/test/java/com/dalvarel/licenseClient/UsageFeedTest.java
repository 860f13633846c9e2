/*
 * Runs UsageFeed both as a command-line program, capturing what main prints, and as a library,
 * against the MongoDB and CR servers that StandIns starts with a SAASInfo document whose
 * saasEnabled is "2". Pod settings loaded through SaasDetails are static and live for the whole
 * JVM, so a test that changes them relies on the after-each reload to put the defaults back. The
 * tests check the printed formats, the argument messages, the fields of a pushed feed and the
 * values used when settings are missing.
 */
package com.dalvarel.licenseClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvarel.licenseClient.services.SaasDetails;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Instant;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UsageFeedTest {

	/**
	 * 2026-12-17T09:23Z: day 17, hour 9, minute 23 % bucketRate 5 = 3, so slot id 170903.
	 */
	private static final long TS = Instant.parse("2026-12-17T09:23:00Z").toEpochMilli();

	@BeforeAll
	static void startStandIns() throws Exception {
		// The work path is the absolute "work" folder under the directory the tests run from; its
		// last folder is "work", so the config db read is config_db.
		StandIns.start(new File("work").getAbsolutePath());
	}

	@AfterEach
	void restoreSettings() throws Exception {
		// Reloads the default settings, because a test that hands SaasDetails other values would
		// otherwise leave them in place for the next test.
		StandIns.use(StandIns.saasInfo("2", StandIns.crPort));
	}

	private static String run(String... args) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer at once; the finally puts System.out back
		// even when main throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			UsageFeed.main(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString().trim();
	}

	@Test
	void opTypeZeroPrintsFeedFrequencyStreamIdAndSecretKey() {
		// Nine arguments are required even for opType 0, so blanks fill the feed positions.
		Matcher line = Pattern.compile("DURATION=60000,STREAM_ID=(\\d+),SECRET_KEY=(\\S+)").matcher(run("0", "", "", "", "", "", "", "", ""));

		assertTrue(line.matches());
		assertTrue(Long.parseLong(line.group(1)) > 0);
		// The printed key is Base64; decoded, it must be four $-separated parts taken from the
		// SAASInfo document, the last made only of digits.
		String key = new String(Base64.getDecoder().decode(line.group(2)));
		assertTrue(key.matches("acct\\$proj\\$key\\$\\d+"), key);
	}

	@Test
	void opTypeOnePushesOneFeedWithSlotIdAndTags() {
		// After the opType come two blanks, then service, parameter, usage, duration, timestamp
		// and tags. Of the tag entries the test expects only a=b to be kept: c has no '=' and
		// d=e=f has two.
		String out = run("1", "", "", "svc", "param", "2.5", "60000", String.valueOf(TS), "a=b,c,d=e=f");

		assertTrue(out.startsWith("FEED_RESPONSE="), out);
		JsonObject response = JsonParser.parseString(out.substring("FEED_RESPONSE=".length())).getAsJsonObject();
		assertEquals(200, response.getAsJsonObject("status").get("statusCode").getAsInt());
		JsonObject feed = response.getAsJsonObject("data");
		assertEquals(SaasDetails.getPodDetails().getSecretKey(), feed.get("secretKey").getAsString());
		assertTrue(feed.get("streamId").getAsLong() > 0);
		assertEquals("{\"a\":\"b\"}", feed.get("tags").toString());
		JsonObject consumption = feed.getAsJsonArray("consumptionDetails").get(0).getAsJsonObject();
		assertEquals("svc", consumption.get("serviceId").getAsString());
		assertEquals(170903, consumption.get("slotId").getAsInt());
	}

	@Test
	void commandLineChecksItsArguments() {
		assertEquals("Invalid Arguments, expecting minimum 9 Arguments.", run("1", "key"));
		// opType 2 is refused even when all nine arguments are given.
		assertEquals("opType either be 0 or 1 | 0 for getSecretKey and 1 for submit the feed.", run("2", "", "", "", "", "", "", "", ""));

		String[] feed = { "1", "", "", "svc", "param", "1", "1", "1", "" };
		String[] messages = { "the service id with the feed.", "the parameter id with the feed.", "the usage with the feed.",
				"the duration with the feed.", "the usage time with your feed." };
		for (int i = 0; i < messages.length; i++) {
			// Each pass starts from the full feed and blanks one of positions 3 to 7, in the same
			// order as the expected messages.
			String[] args = feed.clone();
			args[3 + i] = "";
			assertEquals("Please provide " + messages[i], run(args));
		}
		String[] args = feed.clone();
		// A non-numeric usage comes back as the number parser's message after "Error=".
		args[5] = "x";
		assertEquals("Error=For input string: \"x\"", run(args));
	}

	@Test
	void libraryGivesTheSecretKeyAndPushesOneFeed() {
		UsageFeed usageFeed = new UsageFeed();

		JsonObject key = JsonParser.parseString(usageFeed.getSecretKey()).getAsJsonObject();
		assertEquals("60000", key.get("duration").getAsString());
		assertTrue(key.get("streamId").getAsLong() > 0);
		assertEquals(SaasDetails.getPodDetails().getSecretKey(), key.get("secretKey").getAsString());

		// A null secret key and stream id -1 are passed; the test expects the pod's secret key and
		// a positive stream id in the pushed feed in their place.
		JsonObject response = JsonParser.parseString(usageFeed.feed(null, -1, "svc", "param", 1, 1, TS, Map.of("k", "v"))).getAsJsonObject();
		assertEquals(200, response.getAsJsonObject("status").get("statusCode").getAsInt());
		JsonObject feed = response.getAsJsonObject("data");
		assertEquals(SaasDetails.getPodDetails().getSecretKey(), feed.get("secretKey").getAsString());
		assertTrue(feed.get("streamId").getAsLong() > 0);
		assertEquals("{\"k\":\"v\"}", feed.get("tags").toString());
	}

	@Test
	void missingSettingsTakeTheirDefaults() throws Exception {
		Document saasInfo = StandIns.saasInfo("2", StandIns.crPort);
		saasInfo.remove("feedFrequency");
		saasInfo.remove("bucketRate");
		StandIns.use(saasInfo);
		// With feedFrequency and bucketRate missing, they load as "300000" and "5".
		assertEquals("300000", SaasDetails.getPodDetails().getFeedFrequency());
		assertEquals("5", SaasDetails.getPodDetails().getBucketRate());

		// saasEnabled "1" loads no feed frequency: the library's duration falls back to 300000.
		StandIns.use(StandIns.saasInfo("1", StandIns.crPort));
		assertEquals(300000, JsonParser.parseString(new UsageFeed().getSecretKey()).getAsJsonObject().get("duration").getAsInt());
	}
}

/*
 * Runs SaasDetailsChangeStream threads against the StandIns services, which start once in a
 * temporary work directory. The tests insert SAASInfo documents and poll until the stream reacts.
 * They check that an insert reaches the shared pod details, and that a resume token file written
 * under webapps/sys lets a restarted stream see only later changes. They also check that a partly
 * written token file still lets a stream start.
 */
package com.dalvarel.licenseClient.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvarel.licenseClient.StandIns;
import com.dalvarel.licenseClient.services.SaasDetails;
import com.dorrerio.changestream.constants.ChangeStreamEnum;
import com.mongodb.client.model.changestream.ChangeStreamDocument;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SaasDetailsChangeStreamTest {

	@TempDir
	static Path workPath;

	@BeforeAll
	static void startStandIns() throws Exception {
		// The tests expect the resume token files in webapps/sys under this path.
		new File(workPath.toFile(), "webapps/sys").mkdirs();
		StandIns.start(workPath.toString());
	}

	/**
	 * Records the crPort of each event it hands on; once stopped, it fails every event, so it
	 * saves no more resume tokens.
	 */
	static class RecordingStream extends SaasDetailsChangeStream {
		/**
		 * The stream thread writes these fields while the test thread reads them, hence the
		 * concurrent list and volatile flag.
		 */
		final List<String> crPorts = new CopyOnWriteArrayList<>();
		volatile boolean stopped;

		RecordingStream(ChangeStreamEnum module) {
			super(module, "SAASInfo", SaasDetails.getPodDetails());
			setDaemon(true);
		}

		@Override
		public void handleChange(ChangeStreamDocument<Document> document) {
			if (stopped)
				throw new IllegalStateException("stopped");
			crPorts.add(document.getFullDocument().getString("crPort"));
			super.handleChange(document);
		}
	}

	@Test
	void insertedSaasInfoReachesThePodDetails() throws Exception {
		SaasDetailsChangeStream stream = new SaasDetailsChangeStream(ChangeStreamEnum.MONCONFIG, "SAASInfo", SaasDetails.getPodDetails());
		stream.setDaemon(true);
		stream.start();
		// Before any insert, the pod details show saasEnabled "2".
		assertEquals("2", SaasDetails.getPodDetails().getSaasEnabled());

		// The stream watches from the moment its cursor opens: insert until the change shows.
		for (int i = 0; i < 50 && !SaasDetails.getPodDetails().getSaasEnabled().equals("1"); i++) {
			StandIns.saasInfo().insertOne(StandIns.saasInfo("1", 4321));
			Thread.sleep(200);
		}
		assertEquals("1", SaasDetails.getPodDetails().getSaasEnabled());
		assertEquals("http://localhost:4321", SaasDetails.getPodDetails().getCRUrl());
	}

	@Test
	void restartedStreamResumesAfterTheSavedToken() throws Exception {
		// Each test uses its own module, so the token file names
		// (ResumeToken<module>_SAASInfo_resumeToken.json) do not collide.
		RecordingStream first = new RecordingStream(ChangeStreamEnum.MONITOR);
		first.start();
		for (int i = 0; i < 50 && first.crPorts.isEmpty(); i++) {
			StandIns.saasInfo().insertOne(StandIns.saasInfo("2", 1000 + i));
			Thread.sleep(200);
		}
		// Gives the stream time to save a token after the events it handled.
		Thread.sleep(1000);
		first.stopped = true;
		assertTrue(new File(workPath.toFile(), "webapps/sys/ResumeTokenMONITOR_SAASInfo_resumeToken.json").length() > 0);

		// Inserted while no stream saves tokens: only a stream that resumes after the token gets it.
		StandIns.saasInfo().insertOne(StandIns.saasInfo("2", 2000));
		RecordingStream second = new RecordingStream(ChangeStreamEnum.MONITOR);
		second.start();
		for (int i = 0; i < 50 && second.crPorts.isEmpty(); i++) {
			Thread.sleep(200);
		}
		Thread.sleep(500);
		// Only port 2000 is seen: the earlier 1000+i inserts are skipped, yet this insert from
		// before the start is caught.
		assertEquals(List.of("2000"), second.crPorts);
	}

	@Test
	void partlyWrittenTokenFileStartsAFreshStream() throws Exception {
		// The token file is cut off mid-value, so it is not valid JSON.
		Files.writeString(workPath.resolve("webapps/sys/ResumeTokenDBMONITORING_SAASInfo_resumeToken.json"), "{\"_data\": \"82");
		RecordingStream stream = new RecordingStream(ChangeStreamEnum.DBMONITORING);
		stream.start();
		for (int i = 0; i < 50 && stream.crPorts.isEmpty(); i++) {
			StandIns.saasInfo().insertOne(StandIns.saasInfo("2", 3000));
			Thread.sleep(200);
		}
		assertEquals("3000", stream.crPorts.get(0));
	}
}

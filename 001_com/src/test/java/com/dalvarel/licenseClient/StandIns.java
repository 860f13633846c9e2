package com.dalvarel.licenseClient;

import com.dalvarel.licenseClient.services.SaasDetails;
import com.dorrerio.configdb.dbManagerFactory.DBManagerFactory;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import de.bwaldvogel.mongo.MongoServer;

import java.io.IOException;

import org.bson.Document;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import stubs.CrStandIn;
import stubs.Launcher;

/**
 * Starts the MongoDB and CR stand-ins in this test JVM on free ports and points the client's
 * settings at them.
 */
public final class StandIns {

	/**
	 * Port of the CR stand-in.
	 */
	public static int crPort;

	/**
	 * Starts both stand-ins, sets MONGO_URI and NS_WDIR, and inserts a SAASInfo document with
	 * saasEnabled "2" that names the CR stand-in.
	 */
	public static void start(String workPath) throws IOException {
		MongoServer mongo = Launcher.startMongo(0);
		System.setProperty("MONGO_URI", "mongodb://localhost:" + mongo.getLocalAddress().getPort());
		System.setProperty("NS_WDIR", workPath);
		crPort = CrStandIn.start(0).getAddress().getPort();
		saasInfo().insertOne(saasInfo("2", crPort));
	}

	/**
	 * @return the SAASInfo collection of the config db the client reads
	 */
	public static MongoCollection<Document> saasInfo() {
		return ((MongoDatabase) DBManagerFactory.getDBManagerInstance().getDBConnection()).getCollection("SAASInfo");
	}

	/**
	 * @return a SAASInfo document with every field set, naming a CR server on localhost
	 */
	public static Document saasInfo(String saasEnabled, int crPort) {
		return new Document("saasEnabled", saasEnabled).append("accountName", "acct").append("projectName", "proj")
				.append("projectKey", "key").append("feedFrequency", "60000").append("bucketRate", "5")
				.append("crProtocol", "http").append("crIp", "localhost").append("crPort", String.valueOf(crPort));
	}

	/**
	 * Hands a SAASInfo document to SaasDetails, as the change stream does.
	 */
	public static void use(Document saasInfo) throws ParseException {
		SaasDetails.updatePodDetails((JSONObject) new JSONParser().parse(saasInfo.toJson()));
	}
}

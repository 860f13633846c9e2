/*
 * Starts the stand-ins the licence client needs here: an in-memory MongoDB (mongo-java-server, with
 * the oplog on so that change streams work) whose config_db.SAASInfo collection is seeded from
 * stubs/saasinfo.json, and the CR stand-in on the crPort that file names. Each line typed on its
 * standard input afterwards is inserted into SAASInfo as one more document.
 */
package stubs;

import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonValue;

public class Launcher {

	/**
	 * Starts an in-memory MongoDB with its oplog enabled on localhost.
	 * @param port the port, 0 for a free one
	 * @return the running server
	 */
	public static MongoServer startMongo(int port) {
		MongoServer server = new MongoServer(new MemoryBackend());
		server.enableOplog();
		server.bind("localhost", port);
		return server;
	}

	/**
	 * Arguments: [MongoDB port, default 27017] [seed file, default stubs/saasinfo.json].
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		int mongoPort = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		Path seedFile = Path.of(args.length > 1 ? args[1] : "stubs/saasinfo.json");
		List<BsonDocument> documents = BsonArray.parse(Files.readString(seedFile)).stream().map(BsonValue::asDocument)
				.collect(Collectors.toList());
		int crPort = Integer.parseInt(documents.get(0).getString("crPort").getValue());

		startMongo(mongoPort);
		MongoCollection<BsonDocument> saasInfo = MongoClients.create("mongodb://localhost:" + mongoPort)
				.getDatabase("config_db").getCollection("SAASInfo", BsonDocument.class);
		saasInfo.insertMany(documents);
		CrStandIn.start(crPort);
		System.out.println("MongoDB stand-in on port " + mongoPort + " (config_db.SAASInfo seeded from " + seedFile
				+ "), CR stand-in on port " + crPort);

		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String line = input.readLine(); line != null; line = input.readLine()) {
			if (!line.isBlank()) {
				saasInfo.insertOne(BsonDocument.parse(line));
				System.out.println("Inserted into SAASInfo: " + line);
			}
		}
	}
}

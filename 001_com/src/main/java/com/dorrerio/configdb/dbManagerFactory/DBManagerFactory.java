package com.dorrerio.configdb.dbManagerFactory;

import com.dorrerio.configdb.util.ConfigDBUtil;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Gives the process's one DB manager, which holds the one MongoClient of the process.
 */
public class DBManagerFactory {

	private static final Logger logger = LogManager.getLogger(DBManagerFactory.class);

	private static DBManager dbManager;

	/**
	 * The connection string is the MONGO_URI system property, else the MONGO_URI environment
	 * variable, else mongodb://localhost:27017.
	 * @return the DB manager of this process, created on the first call
	 */
	public static synchronized DBManager getDBManagerInstance() {
		if (dbManager == null) {
			String mongoUri = System.getProperty("MONGO_URI", System.getenv("MONGO_URI"));
			if (mongoUri == null) {
				mongoUri = "mongodb://localhost:27017";
			}
			logger.info("Connecting to MongoDB at {}.", mongoUri);
			dbManager = new DBManager(MongoClients.create(mongoUri));
		}
		return dbManager;
	}

	/**
	 * Holds the MongoClient and hands out the config db.
	 */
	public static class DBManager {

		private final MongoClient mongoClient;

		private DBManager(MongoClient mongoClient) {
			this.mongoClient = mongoClient;
		}

		/**
		 * @return the MongoClient of this process
		 */
		public MongoClient getMongoClient() {
			return mongoClient;
		}

		/**
		 * The config db is config_db, or config_db_<last folder of the work path> unless that
		 * folder is "work".
		 * @return the config db, a MongoDatabase
		 */
		public Object getDBConnection() {
			String[] folders = ConfigDBUtil.getWorkPath().split("/");
			String controllerName = folders.length == 0 ? "" : folders[folders.length - 1];
			return mongoClient.getDatabase(controllerName.isEmpty() || controllerName.equalsIgnoreCase("work") ? "config_db" : "config_db_" + controllerName);
		}
	}
}

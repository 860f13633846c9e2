package com.dorrerio.changestream;

import com.dorrerio.changestream.constants.ChangeStreamEnum;
import com.dorrerio.changestream.constants.ChangeStreamOperationTypeEnum;
import com.dorrerio.configdb.dbManagerFactory.DBManagerFactory;
import com.dorrerio.configdb.util.ConfigDBUtil;
import com.mongodb.MongoCommandException;
import com.mongodb.client.ChangeStreamIterable;
import com.mongodb.client.MongoChangeStreamCursor;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.changestream.ChangeStreamDocument;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.BsonDocument;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Abstract thread that watches one collection and passes each change event to handleChange. After
 * each event it stores that event's resume token in a file, and after any failure it reconnects a
 * minute later. Subclasses supply only handleChange.
 */
public abstract class MongoDbChangeStream extends Thread {
	private Logger logger = LogManager.getLogger(MongoDbChangeStream.class); // Initialize Logger
	protected ChangeStreamEnum moduleName; // Holds Module Name for using Change stream in different modules.
	protected String collectionName; // Holds collection name for getting change events.
	protected ArrayList<ChangeStreamOperationTypeEnum> changestreamOperationTypeList; // ENUM type ArrayList which
																						// holds Operation Type name
																						// ie insert,update,delete...
																						// to get respective changes in
																						// mongoDB.
	protected ArrayList<String> operationList; // Holds the operation name that is getting changed in mongoDB.

	/**
	 * Holds the message of the last MongoCommandException from the current attempt and is cleared
	 * when each attempt starts. StringBuffer is synchronized, so getErrorMessage can read it from
	 * another thread.
	 */
	private StringBuffer errMsg = new StringBuffer();

	/**
	 * Constructor to get moduleName, collectionName and Operation Type List
	 * 
	 * @param moduleName
	 * @param collectionName
	 * @param changestreamOperationTypeList
	 */
	public MongoDbChangeStream(ChangeStreamEnum moduleName, String collectionName,
			ArrayList<ChangeStreamOperationTypeEnum> changestreamOperationTypeList) {
		this.moduleName = moduleName;
		this.collectionName = collectionName;
		this.changestreamOperationTypeList = changestreamOperationTypeList;
	}

	/**
	 * Constructor to get moduleName, collectionName and Operation Type List
	 * 
	 * @param moduleName
	 * @param collectionName
	 * @param changestreamOperationTypeList
	 * @param logger
	 */
	public MongoDbChangeStream(ChangeStreamEnum moduleName, String collectionName,
			ArrayList<ChangeStreamOperationTypeEnum> changestreamOperationTypeList, Logger logger) {
		this.logger = logger;
		this.moduleName = moduleName;
		this.collectionName = collectionName;
		this.changestreamOperationTypeList = changestreamOperationTypeList;
	}

	/**
	 * Constructor to get moduleName and collectionName.
	 * 
	 * @param moduleName
	 * @param collectionName
	 */
	public MongoDbChangeStream(ChangeStreamEnum moduleName, String collectionName) {
		this.moduleName = moduleName;
		this.collectionName = collectionName;
	}

	/**
	 * Method to get name of ChangeStreamOperationTypeEnum Eg.
	 * getOperationTypeList(INSERT,UPDATE,DROP,DELETE,DROP_COLLECTION);
	 * 
	 * @param changestreamOperationTypeList
	 * @return List containing OperationType Name
	 */
	public ArrayList<String> getOperationTypeList(
			ArrayList<ChangeStreamOperationTypeEnum> changestreamOperationTypeList) {
		// Replaces the cached list on every call. run() calls this only while operationList is
		// null, so the names are built once and reused on every reconnect.
		operationList = new ArrayList<>();
		for (ChangeStreamOperationTypeEnum changeStreamOperationTypeEnumObj : changestreamOperationTypeList) {
			operationList.add(changeStreamOperationTypeEnumObj.toString());
		}
		return operationList;
	}

	/**
	 * Method that handle Change that is getting performed on database on the basis
	 * of Operation Type
	 * 
	 * @param changeEvent
	 */
	public abstract void handleChange(final ChangeStreamDocument<Document> changeEvent);

	/**
	 * Method to return Error Message
	 * @return
	 */
	public String getErrorMessage() {
		return errMsg.toString();
	}

	/** Method to run MongoDB Change stream
	 */
	@Override
	public void run() {
		// Declared outside the retry loop so the finally block can close it. The token file is per
		// module and collection, e.g. module MONCONFIG and collection X give
		// ResumeTokenMONCONFIG_X_resumeToken.json. Renaming either one starts from a new file.
		MongoChangeStreamCursor<ChangeStreamDocument<Document>> changeStreamCursor = null; // Declare Mongo Change
																							// Stream Cursor Object
		File resumeTokenFile = new File(
				ConfigDBUtil.getWorkPath() + "/webapps/sys/ResumeToken" + moduleName.toString() + "_"
						+ collectionName + "_resumeToken.json"); // "/webapps/sys/ResumeTokenMONCONFIG_MONCONFIG_resumeToken.json"

		logger.info("MongoDbChangeStream thread started for module = " + this.moduleName.toString()
				+ ", collectionName = " + this.collectionName + ", ResumeTokenFile = " + resumeTokenFile);

		// keep listening, reconnecting after every failure
		while (true) {
			try {
				errMsg.setLength(0);
				ChangeStreamIterable<Document> changeStreamIterable = null; // Declare changeStreamIterable Object
				BsonDocument resumeToken = null; // Declare resumeToken Object

				logger.debug("Getting connection of mongoDB = " + DBManagerFactory.getDBManagerInstance().toString()
						+ ", collectionName = " + this.collectionName);
				// Get the Connection of MongoDB
				MongoDatabase mongoDataBase = (MongoDatabase) DBManagerFactory.getDBManagerInstance()
						.getDBConnection();
				logger.debug("Got connection of mongoDB = " + mongoDataBase.getName() + ", collectionName = "
						+ this.collectionName);

				// Get Collection
				MongoCollection<Document> collection = mongoDataBase.getCollection(collectionName); // collection name is
																								// accessed here
				logger.debug("Got collection of mongoDB = " + mongoDataBase.getName() + 
						", collectionName = " + this.collectionName + ", collection document "+ collection);

				List<Bson> operationTypeFilter = null; // Declare Bson List for getting name of
														// operation types(insert,update....)

				if (changestreamOperationTypeList != null) {
					// With no operation type list, operationTypeFilter stays null and every
					// operation type is delivered.
					if (operationList == null) {
						operationTypeFilter = Collections.singletonList(
								Aggregates.match(Filters.in("operationType", getOperationTypeList(changestreamOperationTypeList))));
						/*
						 * Filters.in matches events whose operationType is one of the listed values,
						 * and Aggregates.match turns that filter into a pipeline stage.
						 */
					} else {
						operationTypeFilter = Collections
								.singletonList(Aggregates.match(Filters.in("operationType", operationList)));
					}
				}
				// A missing or empty file means there is no saved position, so the stream starts
				// from the current time.
				if (resumeTokenFile.exists() && resumeTokenFile.length() != 0)
				{
					JSONParser parser = new JSONParser();
					JSONObject jobj = null;
					try (FileReader resumeTokenReader = new FileReader(resumeTokenFile)) {
						jobj = (JSONObject) parser.parse(resumeTokenReader); // fetching jsonObject from the resume
																				// token file
					} catch (ParseException e) {
						// A partly written file holds no usable token, so the stream starts from the
						// current time below.
						logger.error("Exception in Resume Token file : ", e);
					}
					if (jobj != null) {
						logger.debug("Resume Token File is present with contents " + jobj);
						resumeToken = BsonDocument.parse(jobj.toString()); // parses the JSON into BSON
						// startAfter resumes with the event that follows the saved token, so the last
						// handled event is not delivered again.
						if (operationTypeFilter == null) {
							// getting resumeToken collection after processed message
							changeStreamIterable = collection.watch().startAfter(resumeToken);
						} else {
							// getting resumeToken collection after processed message for getting change in
							// mongoDB of specific operation type
							changeStreamIterable = collection.watch(operationTypeFilter).startAfter(resumeToken);
						}
						// opening the cursor on the change stream
						try {
							// cursor() opens the stream on the server, and the server rejects a token
							// it can no longer resume from. Leaving the cursor null falls through to a
							// fresh watch, so changes between the saved token and now are not
							// delivered.
							changeStreamCursor = changeStreamIterable.cursor();
						} catch (MongoCommandException e) {
							logger.error("Exception in Resume Token file : ", e);
							changeStreamCursor = null;
						}
					}
				}
				// Also reached when there is no usable token file.
				if (changeStreamCursor == null) // means resume token exhausted, so start up new listener
				{
					if (operationTypeFilter == null) {
						changeStreamIterable = collection.watch(); // Start Listening for changes of operation type in
																	// mongoDB
					} else {
						changeStreamIterable = collection.watch(operationTypeFilter);// Start Listening for changes of
																					// operation type in mongoDB
					}
					changeStreamCursor = changeStreamIterable.cursor();
				}
				logger.debug("Going in a loop for changes...");
				// hasNext blocks until an event arrives. The loop ends only when the stream ends
				// or an exception is thrown.
				while (changeStreamCursor.hasNext()) // if we are listening to changes in mongoDB
				{
					final ChangeStreamDocument<Document> event = changeStreamCursor.next(); // fetch changed collection
																							// of doc
					logger.debug(
							"Got change event for collectionName = " + this.collectionName + ". Calling handle change for Event = " + event);
					handleChange(event); // calling handleChange method for event changed
					// The token is taken only after handleChange returns. If handleChange throws,
					// this event's token is not saved and the event is delivered again on the next
					// attempt.
					resumeToken = event.getResumeToken(); // fetch resumeToken of changed Event
					logger.debug("Resume token = " + resumeToken + ", collectionName = " + this.collectionName);
					// saving resumeToken to the resume token file

					FileWriter resumeTokenFileWriter = null;
					try {
						// FileWriter truncates the file, so it holds only the latest token. A
						// write failure is logged and listening continues.
						resumeTokenFileWriter = new FileWriter(resumeTokenFile);
						resumeTokenFileWriter.write(resumeToken.toJson());
						resumeTokenFileWriter.close();
					} catch (Exception e) {
						logger.error("Exception Occured- Reason :", e);
					} finally {
						if (resumeTokenFileWriter != null)
							resumeTokenFileWriter.close();
					}
				}
			} catch (MongoCommandException me) {
				// Command errors are not logged here. They are only kept for getErrorMessage until
				// the next attempt clears them.
				errMsg.append(me.getMessage());
			} catch (Exception e) {
				logger.error("Exception Occured- Reason : ", e);
			} finally {
				// Nulling the cursor makes the next attempt open a fresh one if the token path does
				// not set it.
				if (changeStreamCursor != null) {
					changeStreamCursor.close();
					changeStreamCursor = null;
				}

				logger.info("Change Stream Cursor is closed");
			}
			try {
				logger.info("Sleeping for 1 minuute to reconnect to MongoDB");
				// Fixed delay of 60 * 1000 = 60000 ms, also applied after the stream ends
				// normally. An interrupt is logged and does not stop the thread.
				Thread.sleep(60 * 1000);
			} catch (InterruptedException e) {
				logger.error("Exception Occured In sleep - Reason :", e);
			}
		}
	}
}

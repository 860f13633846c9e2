/*
 * Reacts to MongoDB change-stream events for one collection by refreshing the shared pod details
 * held by SaasDetails. handleChange logs each event and hands it to performChangeStream. When the
 * event carries a full document that parses as JSON, the parsed object updates the details
 * directly. Otherwise, with no full document or a parse failure, all pod details are reloaded.
 */
package com.dalvarel.licenseClient.utility;

import com.dorrerio.changestream.MongoDbChangeStream;
import com.dorrerio.changestream.constants.ChangeStreamEnum;
import com.dalvarel.licenseClient.dto.PodDetails;
import com.dalvarel.licenseClient.services.SaasDetails;
import com.mongodb.client.model.changestream.ChangeStreamDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SaasDetailsChangeStream extends MongoDbChangeStream{
	
	private static final Logger logger = LogManager.getLogger(SaasDetailsChangeStream.class);
	/**
	 * Default writer settings for turning the BSON document into a JSON string.
	 */
	private JsonWriterSettings writerSettings = JsonWriterSettings.builder().build();
	PodDetails podDetails;
	
	/**
	 * The stream kind and collection name go to the superclass, and podDetails is kept on this
	 * instance.
	 */
	public SaasDetailsChangeStream(ChangeStreamEnum changeStreamEnum, String collectionName, PodDetails podDetails) {
		super(changeStreamEnum, collectionName);
		this.podDetails = podDetails;
	}
	
	@Override
	public void handleChange(ChangeStreamDocument<Document> document) {
		
		String operationType = document.getOperationType().getValue();
		logger.info("Change Operation Type: {}, SaasDetailsId: {}", operationType, document.getDocumentKey());
		
		this.performChangeStream(document);
	}
	

	private void performChangeStream(ChangeStreamDocument<Document> document){

		JSONObject saasInfo = null;
		
		// Events such as deletes may carry no full document, leaving saasInfo null.
		if(document.getFullDocument() != null) {
			//Getting Document fields into JSON Format 
			String data = document.getFullDocument().toJson(writerSettings);
			
			try {
				//Parsing JSON String to JSONObject
				JSONParser jsonParser = new JSONParser();
				saasInfo = (JSONObject) jsonParser.parse(data);
			}
			catch(Exception e) {
				// The failure is only logged, so saasInfo stays null and the reload branch runs.
				logger.error("Exception occurred in parsing string to JSONObject.");
			}
		}

		// A parsed document updates the details, and any other case falls back to a full reload.
		if(saasInfo != null) {
			SaasDetails.updatePodDetails(saasInfo);
		} else {
			// Reload data again
			SaasDetails.getPodDetails();
		}
	}
		
}

package com.dorrerio.configdb.crudImpl;

import com.dorrerio.configdb.crudFactory.CrudRepository;
import com.dorrerio.configdb.dbManagerFactory.DBManagerFactory;

import org.bson.Document;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

/**
 * CrudRepository on the process's MongoClient.
 */
public class MongoCrudRepository implements CrudRepository {

	/**
	 * Reads all documents of a collection, each turned into a JSONObject through its JSON text.
	 */
	@Override
	public JSONArray find(String collectionName, String dbName) throws Exception {
		JSONArray documents = new JSONArray();
		JSONParser jsonParser = new JSONParser();
		for (Document document : DBManagerFactory.getDBManagerInstance().getMongoClient().getDatabase(dbName)
				.getCollection(collectionName).find()) {
			documents.add(jsonParser.parse(document.toJson()));
		}
		return documents;
	}
}

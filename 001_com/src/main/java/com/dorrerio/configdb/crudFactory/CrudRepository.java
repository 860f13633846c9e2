package com.dorrerio.configdb.crudFactory;

import org.json.simple.JSONArray;

/**
 * Reads collections of the config db.
 */
public interface CrudRepository {

	/**
	 * @param collectionName
	 * @param dbName
	 * @return the collection's documents, each a JSONObject
	 * @throws Exception
	 */
	JSONArray find(String collectionName, String dbName) throws Exception;
}

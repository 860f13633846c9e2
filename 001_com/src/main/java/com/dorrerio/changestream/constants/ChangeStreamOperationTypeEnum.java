package com.dorrerio.changestream.constants;

/**
 * Operation types of MongoDB change events. toString() gives the operationType string MongoDB
 * writes in the events, which MongoDbChangeStream filters on.
 */
public enum ChangeStreamOperationTypeEnum {
	INSERT("insert"), UPDATE("update"), DROP("dropDatabase"), DELETE("delete"), DROP_COLLECTION("drop");

	private final String operationType;

	ChangeStreamOperationTypeEnum(String operationType) {
		this.operationType = operationType;
	}

	@Override
	public String toString() {
		return operationType;
	}
}

package com.dalvarel.licenseClient.dto;

/**
 * The answer of the CR server: a status and the answer's data, parsed by Gson.
 */
public class ResponsePayload {

	private Status status;
	private Object data;

	/**
	 * @return the status
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * @return the data
	 */
	public Object getData() {
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(Object data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "ResponsePayload [status=" + status + ", data=" + data + "]";
	}

	/**
	 * Status code and message of an answer.
	 */
	public static class Status {

		private int statusCode;
		private String message;

		/**
		 * @param statusCode
		 * @param message
		 */
		public Status(int statusCode, String message) {
			this.statusCode = statusCode;
			this.message = message;
		}

		/**
		 * @return the statusCode
		 */
		public int getStatusCode() {
			return statusCode;
		}

		/**
		 * @return the message
		 */
		public String getMessage() {
			return message;
		}

		@Override
		public String toString() {
			return "Status [statusCode=" + statusCode + ", message=" + message + "]";
		}
	}
}

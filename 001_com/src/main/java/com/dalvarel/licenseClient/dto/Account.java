package com.dalvarel.licenseClient.dto;

/**
 * The account sent with the account calls to CR.
 */
public class Account {

	private String accountName;
	private String projectName;
	/**
	 * Set when the card list was changed on the card-status page; getAccountCards then waits for
	 * that page's notification before reading the cards.
	 */
	private boolean updatedCardListFlag;

	/**
	 * @return the accountName
	 */
	public String getAccountName() {
		return accountName;
	}

	/**
	 * @param accountName the accountName to set
	 */
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * @return the projectName
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * @param projectName the projectName to set
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	/**
	 * @return the updatedCardListFlag
	 */
	public boolean isUpdatedCardListFlag() {
		return updatedCardListFlag;
	}

	/**
	 * @param updatedCardListFlag the updatedCardListFlag to set
	 */
	public void setUpdatedCardListFlag(boolean updatedCardListFlag) {
		this.updatedCardListFlag = updatedCardListFlag;
	}
}

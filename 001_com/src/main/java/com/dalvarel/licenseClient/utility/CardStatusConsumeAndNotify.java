package com.dalvarel.licenseClient.utility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hands the card-status notification from getCardStatusTemplate, which produces it when the
 * card-status page is shown, to getAccountCards, which consumes it before reading the cards.
 */
public class CardStatusConsumeAndNotify {

	private static final Logger logger = LogManager.getLogger(CardStatusConsumeAndNotify.class);

	private static final CardStatusConsumeAndNotify instance = new CardStatusConsumeAndNotify();

	/**
	 * True while a produced notification has not been consumed.
	 */
	private boolean notified = false;

	private CardStatusConsumeAndNotify() {
	}

	/**
	 * @return the one instance of this process
	 */
	public static CardStatusConsumeAndNotify getInstance() {
		return instance;
	}

	/**
	 * Records a card-status notification and wakes a waiting consumer.
	 */
	public synchronized void produce() {
		logger.debug("Card status notification produced.");
		notified = true;
		notifyAll();
	}

	/**
	 * Waits until a notification is there and takes it; returns at once if produce() came first.
	 * @throws InterruptedException
	 */
	public synchronized void consume() throws InterruptedException {
		while (!notified) {
			logger.debug("Waiting for the card status notification.");
			wait();
		}
		notified = false;
		logger.debug("Card status notification consumed.");
	}
}

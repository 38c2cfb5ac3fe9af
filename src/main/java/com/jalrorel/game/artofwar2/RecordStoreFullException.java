package com.jalrorel.game.artofwar2;

/**
 * Thrown by RecordStore.addRecord when the app's storage has no room for the record.
 */
public class RecordStoreFullException extends Exception {

	private static final long serialVersionUID = 1L;

	public RecordStoreFullException(String message) {
		super(message);
	}
}

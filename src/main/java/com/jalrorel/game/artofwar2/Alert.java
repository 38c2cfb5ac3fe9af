package com.jalrorel.game.artofwar2;

/**
 * Minimal alert that keeps only a title and a type. The timeout is fixed at FOREVER, and text,
 * image, indicator and commands are dropped.
 */
public class Alert extends Screen {

	/**
	 * The indefinite timeout constant.
	 */
	public static final int FOREVER = -2;
	
	/**
	 * The default Dismiss command for the displayable application.
	 */
	public static final Command DISMISS_COMMAND = new Command("", 4, 0);
	
	/**
	 * AlertType of alert.
	 */
	private AlertType type = null;

	/**
	 * Creates an Alert with the given title and type; the text and image are ignored.
	 * @param title
	 * 		The title of the alert
	 * @param alertText
	 * 		The message body of the alert
	 * @param alertImage
	 * 		The Image of the alert
	 * @param alertType
	 * 		AlertType of alert
	 */
	public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
		setTitle(title);
		// getType only ever returns this value, because setType does nothing.
		this.type = alertType;
	}

	/**
	 * Creates an Alert with the given title.
	 * @param title
	 * 		The title of the alert
	 */
	public Alert(String title) {
		// The type is null here, so getType returns null for alerts built this way.
		this(title, null, null, null);
	}

	/**
	 * Returns the default timeout of the alert.
	 * @return
	 * 		FOREVER
	 */
	public int getDefaultTimeout() {
		return FOREVER;
	}

	/**
	 * Returns the timeout of the alert.
	 * @return
	 * 		FOREVER
	 */
	public int getTimeout() {
		return FOREVER;
	}

	/**
	 * Not supported; the timeout is always FOREVER.
	 * @param time
	 * 		Timeout in milliseconds
	 */
	public void setTimeout(int time) {
	}

	/**
	 * Returns AlertType of the alert.
	 * @return
	 * 		AlertType
	 */
	public AlertType getType() {
		return type;
	}

	/**
	 * Not supported; the type set in the constructor is kept.
	 * @param type
	 * 		AlertType of the alert
	 */
	public void setType(AlertType type) {
	}

	/**
	 * Not supported.
	 * @return
	 * 		null
	 */
	public String getString() {
		return null;
	}

	/**
	 * Not supported.
	 * @param str
	 * 		The text string of this
	 */
	public void setString(String str) {
	}

	/**
	 * Not supported.
	 * @return
	 * 		null
	 */
	public Image getImage() {
		return null;
	}

	/**
	 * Not supported.
	 * @param img
	 * 		The image of this
	 */
	public void setImage(Image img) {
	}

	/**
	 * Not supported.
	 * @param indicator
	 * 		The progress indicator of this
	 */
	public void setIndicator(Gauge indicator) {
	}

	/**
	 * Not supported.
	 * @return
	 * 		null
	 */
	public Gauge getIndicator() {
		return null;
	}

	/**
	 * Commands and listeners are not stored, so no command event can come from an alert.
	 */
	public void addCommand(Command cmd) {
	}

	public void removeCommand(Command cmd) {
	}

	public void setCommandListener(CommandListener l) {
	}

}

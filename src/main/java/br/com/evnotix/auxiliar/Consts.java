/*
 * Static constants shared by the app: QuickBlox credentials and push project number, the
 * notification title and the intent service name. It also holds the prefixes put in front of push
 * log messages and the extra key that carries a message.
 */
package br.com.evnotix.auxiliar;

public class Consts {

	// QuickBlox application credentials
	public static final int APP_ID = 0;
	public static final String AUTH_KEY = "YOUR_AUTH_KEY";
	public static final String AUTH_SECRET = "YOUR_AUTH_SECRET";
	public static final String USER_LOGIN = "user@example.com";
	public static final String USER_PASSWORD = "YOUR_USER_PASSWORD";
	
	public static final String PROJECT_NUMBER = "YOUR_PROJECT_NUMBER";
	public static final String GCM_NOTIFICATION = "Onrange";
	public static final String GCM_INTENT_SERVICE = "GcmIntentService";
	
	// Log messages
	public static final String GCM_SEND_ERROR = "Send error: ";
	public static final String GCM_DELETED_MESSAGE = "Deleted messages on server: ";
	public static final String GCM_RECEIVED = "Received: ";
	
	/**
	 * Key of the intent extra that holds a message's text.
	 */
	public static final String EXTRA_MESSAGE = "message";

}

/*
 * Thrown by WebSession.execute when a session is closed, cancelling or has no response.
 */
package com.app.core.webservices;

public class WebSessionException extends Exception {

	private static final long serialVersionUID = 1L;

}

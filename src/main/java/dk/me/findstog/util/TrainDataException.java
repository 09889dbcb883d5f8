/*
 * Checked wrapper for a failed data fetch; both background tasks catch it and report a null result
 * or an error code.
 */
package dk.me.findstog.util;

/**
 * Fejl ved hentning af tog data, kastes af alle TrainDataSource metoder
 */
public class TrainDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public TrainDataException(final String message, final Throwable cause) {
		super(message, cause);
	}
}

package de.cm.osm2po.logging;

/**
 * A minimal log that prints its messages to standard out.
 */
public class Log {

	/**
	 * Private, so instances come only from stdout().
	 */
	private Log() {
	}

	public static Log stdout() {
		return new Log();
	}

	public void debug(String message) {
		System.out.println("DEBUG " + message);
	}
}

/*
 * Checked exception for subtitle parsing, created with or without a message.
 */
package afzkl.development.libmedia.subtitle.model;

public class SubtitleParseException extends Exception {

	public SubtitleParseException() {
		super();
	}
	
	public SubtitleParseException(String message) {
		super(message);
	}
}

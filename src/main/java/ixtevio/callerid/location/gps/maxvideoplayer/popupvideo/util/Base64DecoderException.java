package ixtevio.callerid.location.gps.maxvideoplayer.popupvideo.util;

/**
 * Exception thrown when encountering an invalid Base64 input character.
 */
public class Base64DecoderException extends Exception {
	/**
	 * A fixed serial version keeps serialized instances compatible.
	 */
	private static final long serialVersionUID = 1L;
	public Base64DecoderException(String s) { super(s); }
}

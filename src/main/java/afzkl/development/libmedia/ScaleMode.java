package afzkl.development.libmedia;

/**
 * Video scale modes.
 *
 */
public enum ScaleMode {
	NORMAL,
	ZOOM,
	STRETCH,
	ORIGINAL_SIZE;
}

package afzkl.development.libmedia.mkv.ebml;

/**
 * Tells the reader which element class stands for an element id of a document type.
 */
public interface DocType {

	/**
	 * Creates an empty element for the id; unknown ids give a BinaryElement.
	 */
	Element createElement(long id);
}

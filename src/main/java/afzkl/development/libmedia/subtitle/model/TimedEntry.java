/*
 * Holds a time and a layer; copy and clone both return a shallow field-for-field duplicate.
 */
package afzkl.development.libmedia.subtitle.model;

public class TimedEntry implements Cloneable {

	public long time;
	
	public int layer;
	
	/**
	 * Creates a copy of this TimedEntry.
	 */
	public TimedEntry copy() {
		TimedEntry clone = null;
		try {
			clone = (TimedEntry) super.clone();
		} catch (CloneNotSupportedException ignored) {}
		
		return clone;
	}
	
	@Override
	public Object clone() {
		return copy();
	}
}

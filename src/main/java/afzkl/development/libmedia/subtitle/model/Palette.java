/*
 * Holds a color table as four parallel byte arrays (red, green, blue, alpha) indexed by the values
 * IndexedBitmap stores. Entries are set from separate channels or from a packed ARGB int and read
 * back packed through Color.argb. The channel getters return the live arrays.
 */
package afzkl.development.libmedia.subtitle.model;

import android.graphics.Color;

public class Palette {

	/* The number of colors */
	private final int size;
	
	/*
	 * The palette keeps its colors in four separate channel arrays.
	 */

	private final byte[] reds;
	private final byte[] greens;
	private final byte[] blues;
	private final byte[] alphas;

	public Palette(int size) {
		this.size = size;
		this.reds = new byte[this.size];
		this.greens = new byte[this.size];
		this.blues = new byte[this.size];
		this.alphas = new byte[this.size];
	}	
	
	/**
	 * The size comes from reds, and that many entries are copied from each array, so the other
	 * three arrays must be at least as long.
	 */
	public Palette(byte[] reds, byte[] greens, byte[] blues, byte[] alphas){
		this.size = reds.length;
		this.reds = new byte[this.size];
		this.greens = new byte[this.size];
		this.blues = new byte[this.size];
		this.alphas = new byte[this.size];
		
		for (int i=0; i<this.size; i++) {
			this.alphas[i] = alphas[i];
			this.reds[i] = reds[i];
			this.greens[i] = greens[i];
			this.blues[i] = blues[i];
		}
	}

	
	public int getColor(int i) {
		return Color.argb(this.alphas[i] & 0xFF,
				this.reds[i] & 0xFF,
				this.greens[i] & 0xFF,
				this.blues[i] & 0xFF);	
	}
	
	public void setColor(int i, int color) {
		setRgb(i, Color.red(color), Color.green(color), Color.blue(color));
		setAlpha(i, Color.alpha(color));
	}
	
	public void setRgb(int i, int red, int green, int blue) {
		this.reds[i] = (byte)red;
		this.greens[i] = (byte)green;
		this.blues[i] = (byte)blue;
	}
	
	public byte[] getAlphas() {
		return this.alphas;
	}
	
	public void setAlpha(int i, int alpha) {
		this.alphas[i] = (byte)alpha;
	}
	
	public byte[] getReds() {
		return this.reds;
	}

	public byte[] getGreens() {
		return this.greens;
	}
	
	public byte[] getBlues() {
		return this.blues;
	}
	
	/**
	 * Unpacks the int with shifts. For example, 0x80FF0000 gives alpha 128, red 255, green 0 and
	 * blue 0.
	 */
	public void setArgb(int i, int color) {
		setRgb(i, (color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff);
		setAlpha(i, (color >> 24) & 0xFF);
	}
	
	/**
	 * Returns at once the first index whose alpha is 0. Otherwise it returns the earliest index
	 * with the lowest alpha, since ties do not replace the saved index, or 0 for an empty palette.
	 */
	public int findMinAlphaIndex() {
		int minAlphaIndex = 0;
		int minAlphaValue = 256;
		
		for (int i=0; i<this.size; i++) {
			
			if ((this.alphas[i] & 0xFF) < minAlphaValue) {
				
				minAlphaValue = (this.alphas[i] & 0xFF);
				
				if (minAlphaValue == 0)
					return i;
				
				minAlphaIndex = i;
			}
		}
		
		return minAlphaIndex;
	}
}

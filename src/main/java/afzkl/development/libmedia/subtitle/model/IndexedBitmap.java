/*
 * Keeps an image as a row-major array of palette indices, so pixel (x, y) sits at y * width + x,
 * and a Palette supplies the actual colors. findBounds measures the region that is opaque enough,
 * crop copies a rectangle into a new bitmap, and toColors and toBitmap expand the indices into
 * ARGB values. Indices are read masked to 0-255, so the palette must cover every index in use.
 */
package afzkl.development.libmedia.subtitle.model;

import android.graphics.Bitmap;

public class IndexedBitmap {
	
	/* The width of original bitmap */
	private final int width;
	/* The height of original bitmap */
	private final int height;

	/* All entries in this Array are indices used to retrieve the
	 * color of a corresponding pixel from the bitmaps Palette */
	private final int[] pixels; // the pixels as palette indices

	public IndexedBitmap(int width, int height) {
		this.width = width;
		this.height = height;
		this.pixels = new int[this.width * this.height];
	}
	
	/**
	 * Every pixel starts with the low byte of fill, stored through fill().
	 */
	public IndexedBitmap(int width, int height, int fill) {
		this.width = width;
		this.height = height;
		this.pixels = new int[this.width * this.height];
		this.fill(fill);
	}

	public int getWidth() {
		return this.width;
	}

	// Finds the region whose pixels reach the given alpha threshold
	public Rect2 findBounds(Palette palette, int alphaThreshold) {
		// Scans inward from each edge: bottom first, then top above it, then right and left,
		// checking only rows top..bottom. Each scan stops at the first row or column holding a
		// pixel whose alpha reaches the threshold. Example: a 4×4 image with opaque pixels at
		// (1,1) and (2,2) gives bottom 2, top 1, right 2 and left 1.
		int left = 0;
		int right = width - 1;
		int top = 0;
		int bottom = height - 1;
		
		byte[] alphas = palette.getAlphas();

		// bottom
		outer: for (int y = height - 1, start = width * y; y > 0; --y, start -= width) {
			bottom = y;
			for (int x = 0; x < width; ++x) {
				// Both the index and the alpha byte are masked so that values above 127 compare as
				// 128-255 instead of negative numbers.
				if ((alphas[pixels[start + x] & 0xFF] & 0xFF) >= alphaThreshold) {
					break outer;
				}
			}
		}

		// top
		outer: for (int y = 0, start = 0; y < bottom; ++y, start += width) {
			top = y;
			for (int x = 0; x < width; ++x) {
				if ((alphas[pixels[start + x] & 0xFF] & 0xFF) >= alphaThreshold) {
					break outer;
				}
			}
		}

		// right
		outer: for (int x = width - 1; x > 0; --x) {
			right = x;
			for (int y = top, start = width * y; y <= bottom; ++y, start += width) {
				if ((alphas[pixels[start + x] & 0xFF] & 0xFF) >= alphaThreshold) {
					break outer;
				}
			}
		}

		// left
		outer: for (int x = 0; x < right; ++x) {
			left = x;
			for (int y = top, start = width * y; y <= bottom; ++y, start += width) {
				if ((alphas[pixels[start + x] & 0xFF] & 0xFF) >= alphaThreshold) {
					break outer;
				}
			}
		}

		return new Rect2(left, right, top, bottom);
	}

	/**
	 * The rectangle must lie inside this bitmap. start advances by the source width and index by
	 * the crop width, so each row lands packed in the new array.
	 */
	public IndexedBitmap crop(int left, int top, int width, int height) {
		IndexedBitmap ret = new IndexedBitmap(width, height);

		int start = top * this.width;
		int index = 0;

		for(int y=0; y<height; y++) {
			for(int i=0; i<width; i++) {
				ret.pixels[i + index] = this.pixels[left + i + start];
			}
			start += this.width;
			index += width;
		}

		return ret;
	}

	public Bitmap toBitmap(Palette palette) {
		return Bitmap.createBitmap(this.toColors(palette), this.width, this.height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * The byte cast wraps values: fill(200) stores -56, which the & 0xFF reads elsewhere turn back
	 * into 200.
	 */
	public void fill(int i) {
		byte b = (byte) i;
		
		for (int j = 0; j < this.width * this.height; ++j) {
			pixels[j] = b;
		}
	}

	public int getHeight() {
		return height;
	}

	public int[] toColors(Palette palette) {
		int[] colors = new int[this.pixels.length];
		for (int i = 0; i < colors.length; ++i) {
			colors[i] = palette.getColor(this.pixels[i] & 0xFF);
		}

		return colors;
	}

	/**
	 * Returns the backing array itself, so any write to it changes this bitmap.
	 */
	public int[] getPixels() {
		return pixels;
	}
}

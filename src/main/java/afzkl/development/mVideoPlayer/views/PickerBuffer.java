/*
 * Holds a canvas, a bitmap and a scale factor together for one ColorPickerView.
 */
package afzkl.development.mVideoPlayer.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;

class PickerBuffer {
	final ColorPickerView picker;
	public Canvas canvas;
	public Bitmap bitmap;
	public float scale;
	
	PickerBuffer(ColorPickerView picker) {
		this.picker = picker;
	}
}

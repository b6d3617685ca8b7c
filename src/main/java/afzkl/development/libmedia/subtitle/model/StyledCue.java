/*
 * Extends TimeRange with rendering settings for one cue: outline, shadow, alignment, layer, text
 * lines, four margins kept behind accessors, and two four-element point arrays. saveMargins copies
 * the current margins into the public saved fields and the raw points into package-private arrays.
 */
package afzkl.development.libmedia.subtitle.model;

import afzkl.development.libmedia.subtitle.TimeRange;
import java.util.ArrayList;

public class StyledCue extends TimeRange {

	public int outline;
	public int shadow;

	public int style;
	public boolean marked;
	public long timeOffset;
	public int alignment;
	public int layer;
	public ArrayList lines;
	public int savedMarginLeft;
	public int savedMarginRight;
	public int savedMarginTop;
	public int savedMarginBottom;
    int[] copyX;
    int[] copyY;
    public int[] rawX;

    public int[] rawY;
    
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;
    
    public int getMarginLeft() {
    	return this.marginLeft;
    }
    public void setMarginLeft(int margin) {
    	this.marginLeft = margin;
    }
    public int getMarginRight() {
    	return this.marginRight;
    }
    public void setMarginRight(int margin) {
    	this.marginRight = margin;
    }
    public int getMarginTop() {
    	return this.marginTop;
    }
    public void setMarginTop(int margin) {
    	this.marginTop = margin;
    }
    public int getMarginBottom() {
    	return this.marginBottom;
    }
    public void setMarginBottom(int margin) {
    	this.marginBottom = margin;
    }
    /**
     * rawX and rawY must be set and hold at least four entries each. The copies go into newly
     * allocated arrays, so later edits to rawX or rawY leave them unchanged.
     */
    public void saveMargins() {
    	this.savedMarginLeft = this.getMarginLeft();
    	this.savedMarginRight = this.getMarginRight();
    	this.savedMarginTop = this.getMarginTop();
    	this.savedMarginBottom = this.getMarginBottom();
    	
    	this.copyX = new int[4];
    	this.copyY = new int[4];
    	
    	for (int i=0; i < 4; i++) {
            this.copyX[i] = this.rawX[i];
            this.copyY[i] = this.rawY[i];
        }
    }
}

/*
 * Holds a width and height pair; the constructor sets both from its arguments, replacing the zero
 * defaults.
 */
package afzkl.development.mVideoPlayer.data_objects;

public class Dimensions {

    public int width = 0;
    public int height = 0;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

}

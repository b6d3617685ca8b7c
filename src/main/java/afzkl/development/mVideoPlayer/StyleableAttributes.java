package afzkl.development.mVideoPlayer;

/**
 * Attribute sets read with obtainStyledAttributes (the attrs are in values/attrs_middle.xml).
 */
public final class StyleableAttributes {

	/** ExpandableLayout: index 0 is collapsedHeight. */
	public static final int[] ExpandableLayout = { R.attr.collapsedHeight };

	/** FileBrowserFragment: index 0 is pickMode. */
	public static final int[] FileBrowserArguments = { R.attr.pickMode };
}

/*
 * Declares an empty final class with no members.
 */
package afzkl.development.mVideoPlayer;

public final class Constants {
}

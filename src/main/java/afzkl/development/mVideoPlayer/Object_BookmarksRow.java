/*
 * Holds one bookmark as a time string, a label and an integer position, all set only through the
 * package-private constructor and read through getters.
 */
package afzkl.development.mVideoPlayer;

public class Object_BookmarksRow {
	private String Time = "", Label = "";
	private int Position = 0;
	
	Object_BookmarksRow(String Time, String Label, int Position){
		this.Time = Time;
		this.Label = Label;
		this.Position = Position;
	}
	
	public String getTime(){
		return Time;
	}
	public String getLabel(){
		return Label;
	}
	public int getPosition(){
		return Position;
	}
}

package afzkl.development.mVideoPlayer;

/**
 * Receives the on/off state sent by SortSettings.notifyChanged for the option it was registered
 * under.
 */
public interface ToggleListener {

	/**
	 * Called when an option was toggled.
	 * @param isOn The new state.
	 */
	public void onToggle(boolean isOn);
}

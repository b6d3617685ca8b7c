/*
 * Volume panel that maps a 0 to 100 seek bar onto the music stream's volume range. onCreate reads
 * the stream's maximum, onActivityCreated sets the bar from the current volume, and each bar
 * change updates the percent label and sets the stream volume. The panel swallows touches so they
 * do not reach views beneath it.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;

import android.app.Fragment;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class VolumeFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    // audio
    private AudioManager audioManager;
    /**
     * Highest index of the music stream, read in onCreate; it is the divisor and multiplier for
     * the percent conversions.
     */
    private int maxVolume;

    private SeekBar volumeSeekBar;
    private TextView volumeText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // load current volume setting into the seekbar
        final int streamVolume = (audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / maxVolume;

        volumeSeekBar.setProgress(streamVolume);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get audio manager and stream volumes
        audioManager = (AudioManager) getActivity().getSystemService(
                Context.AUDIO_SERVICE);
        // onCreate runs before onActivityCreated, so maxVolume is set before it is divided by
        // there.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LinearLayout view = (LinearLayout) inflater.inflate(
                R.layout.fragment_adjust_volume, container, false);

        // grab controls
        view.setOnTouchListener(new VolumeTouchConsumer(this));
        volumeSeekBar = (SeekBar) view.findViewById(android.R.id.progress);
        volumeText = (TextView) view.findViewById(android.R.id.text1);

        // setup listeners
        volumeSeekBar.setOnSeekBarChangeListener(this);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {

        // update read value
        volumeText.setText(progress + "%");

        // trigger volume change
        int streamVolume = (progress * maxVolume) / 100;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // ignore

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // ignore
    }
}

package afzkl.development.mVideoPlayer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a snapshot: grabs the frame of the video at the given position (milliseconds), writes it
 * as a PNG into the snapshots folder, and reports the file path (or the failure) through the
 * task's handler.
 */
class SnapshotThread extends Thread {

	private final SnapshotTask task;
	private final Context context;
	private final String videoPath;
	private final long positionMillis;

	SnapshotThread(SnapshotTask task, Context context, String videoPath, long positionMillis) {
		this.task = task;
		this.context = context;
		this.videoPath = videoPath;
		this.positionMillis = positionMillis;
	}

	@Override
	public void run() {
		boolean success = false;
		String result = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			Bitmap frame = retriever.getFrameAtTime(positionMillis * 1000L,
					MediaMetadataRetriever.OPTION_CLOSEST);
			if (frame != null) {
				String name = new File(videoPath).getName();
				if (name.lastIndexOf('.') > 0)
					name = name.substring(0, name.lastIndexOf('.'));
				File out = new File(Directories.getExternalDir(context, "snapshots"),
						name + "_" + positionMillis + ".png");
				FileOutputStream fos = new FileOutputStream(out);
				try {
					success = frame.compress(Bitmap.CompressFormat.PNG, 100, fos);
				} finally {
					fos.close();
				}
				result = out.getPath();
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// ignored
			}
		}
		Message msg = task.handler.obtainMessage();
		msg.arg1 = success ? 1 : 0;
		msg.obj = result;
		task.handler.sendMessage(msg);
	}
}

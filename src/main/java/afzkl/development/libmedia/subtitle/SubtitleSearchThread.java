/*
 * Runs one subtitle search off the calling thread. For an existing video it parses candidates
 * named after the video, first in the video's folder and then in externalDir, and for .mkv files
 * it also reads the embedded tracks, appending everything to the scanner's shared results list. It
 * posts a ResultNotifier to the scanner's Handler when done, including when the video does not
 * exist.
 */
package afzkl.development.libmedia.subtitle;

import afzkl.development.libmedia.subtitle.format.MkvParser;

import java.io.File;
import java.util.ArrayList;

class SubtitleSearchThread extends Thread {
	
	final SubtitleScanner scanner;
	private String videoPath;
	private String externalDir;

	public SubtitleSearchThread(SubtitleScanner scanner, String videoPath, String externalDir) {
        super();
		this.scanner = scanner;
		this.videoPath = videoPath;
		this.externalDir = externalDir;
	}
	
	private void notifyFinished() {
		scanner.handler.post(new ResultNotifier(this));
	}
	
    private void scanSameDir(File video) {
        String dir = video.getParent();
		
		String videoName = SubtitleScanner.stripExtension(video.getName());
		
		for (String ext : SubtitleScanner.EXTENSIONS) {
			File f = new File(dir, videoName + "." + ext);
			// idx is skipped because the sub candidate already returns the tracks of an idx/sub
			// pair; parsing both would list each language twice.
			if (ext.equals("idx")) {
				 continue;
			}
			scanner.results.addAll(SubtitleScanner.parseSubtitles(f.getPath(), video.getPath()));
		}
	}
	
	private void scanExternalDir(String extPath, File video) {
		String videoName = SubtitleScanner.stripExtension(video.getName());
		
		for (String ext : SubtitleScanner.EXTENSIONS) {
			File f = new File(extPath, videoName + "." + ext);
			if (ext.equals("idx")) {
				 continue;
			}
			scanner.results.addAll(SubtitleScanner.parseSubtitles(f.getPath(), video.getPath()));
		}
	}
	
	private void extractFromMkv(File video) {
		ArrayList list = new MkvParser(video.getPath()).getTracks();
		for (Object e: list) {
			((SubtitleTrack)e).videoPath = video.getPath();
		}
		scanner.results.addAll(list);
	}
	
    @Override
    public void run() {
        
        File video = new File(videoPath);
		
		if (video.exists()) {
			scanSameDir(video);
			scanExternalDir(externalDir, video);
			if (videoPath.toLowerCase().endsWith(".mkv")) { 
				extractFromMkv(video);
			}
		}
		
		notifyFinished(); 
    }
}

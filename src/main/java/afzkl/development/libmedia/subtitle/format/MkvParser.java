package afzkl.development.libmedia.subtitle.format;

import afzkl.development.libmedia.mkv.MatroskaBlock;
import afzkl.development.libmedia.mkv.MatroskaDocType;
import afzkl.development.libmedia.mkv.ebml.BinaryElement;
import afzkl.development.libmedia.mkv.ebml.EbmlReader;
import afzkl.development.libmedia.mkv.ebml.Element;
import afzkl.development.libmedia.mkv.ebml.MasterElement;
import afzkl.development.libmedia.mkv.ebml.StringElement;
import afzkl.development.libmedia.mkv.ebml.UnsignedIntegerElement;
import afzkl.development.libmedia.mkv.ebml.io.DataSource;
import afzkl.development.libmedia.mkv.ebml.io.FileDataSource;
import afzkl.development.libmedia.mkv.ebml.io.RandomAccessDataSource;
import afzkl.development.libmedia.subtitle.SubtitleLoader;
import afzkl.development.libmedia.subtitle.SubtitleTrack;
import afzkl.development.libmedia.subtitle.TimeRange;

import android.os.Build;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads one text subtitle track from a Matroska file. scanFile reads the header, segment info and
 * tracks. parse then walks the clusters and posts the track's blocks as cues.
 */
public class MkvParser extends SubtitleParser {
	/**
	 * Skips the first eight comma-terminated fields of an ASS/SSA block, leaving the text in group
	 * 2. For example "1,0,Default,,0,0,0,,Hello" gives "Hello".
	 */
	private static final Pattern TEXT_PATTERN = Pattern
			.compile("(.*?,){8}(.*)");
	protected EbmlReader reader;
    protected DataSource dataSource;
	protected Element root = null;
	/**
	 * The first cluster, whose header scanFile has already read; parse starts with it.
	 */
	protected Element firstCluster = null;
	/**
	 * Nanoseconds per timecode unit (1 ms). Kept when the segment info has no TimecodeScale.
	 */
	protected long timecodeScale = 1000000;
    /**
     * Filled by parseTracks with supported text tracks only.
     */
    protected ArrayList<SubtitleTrack> tracks = new ArrayList<SubtitleTrack>();

	/**
	 * No loader is attached here. parse reads its track from the loader, so this instance only
	 * serves scanFile and getTracks.
	 */
	public MkvParser(String filename) {
		super(null);
        try {
            // Get data source.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                // Prefer this for Android 3.1+.
                dataSource = new RandomAccessDataSource(filename);
            } else {
                // Fallback for Android < 3.1.
                dataSource = new FileDataSource(filename);
            }
        } catch(FileNotFoundException e) {
            postError(e);
        } catch(IOException e) {
            postError(e);
        }

        // reader stays null when the file couldn't be opened. scanFile then returns false.
        if(dataSource != null) {
		    reader = new EbmlReader(dataSource, MatroskaDocType.TYPE);
        }
	}
	
	public MkvParser(SubtitleLoader source) {
        super(source);
        try {
            // Get data source.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
         	   // Prefer this for Android 3.1+.
         	   dataSource = new RandomAccessDataSource(source.getTrack().videoPath);
            } else {
         	   // Fallback for Android < 3.1.
         	   dataSource = new FileDataSource(source.getTrack().videoPath);
            }
        } catch(FileNotFoundException e) {
            postError(e);
        } catch(IOException e) {
            postError(e);
        }
        if(dataSource != null) {
		    reader = new EbmlReader(dataSource, MatroskaDocType.TYPE);
        }
	}

	/**
	 * Walks one cluster's children in file order. The cluster timecode must come before its block
	 * groups, because blocks read earlier are based on 0. Only BlockGroup children yield cues; all
	 * other children are skipped.
	 */
	private void parseClusters(Element cluster, int trackNum, int format) {
		long timecode = 0;

		Element clusterElem = ((MasterElement) cluster).readNextChild(reader);
		while (clusterElem != null) {
			// Cluster Timecode
			if (clusterElem.isType(MatroskaDocType.CLUSTER_TIMECODE)) {
                // The cluster timecode is the base for the timecodes of its blocks.
                clusterElem.readData(dataSource);
				timecode = ((UnsignedIntegerElement) clusterElem).getValue();
			}
			// Process BlockGroup
			else if (clusterElem.isType(MatroskaDocType.BLOCK_GROUP)) {
				MatroskaBlock subBlock = null;
				// Stays 0 when the group has no BlockDuration, which makes the cue end equal its
				// start.
				long duration = 0;

				Element blockGroupElem = ((MasterElement) clusterElem).readNextChild(reader);
				while (blockGroupElem != null) {
					// Find the Block element
					if (blockGroupElem.isType(MatroskaDocType.BLOCK)) {
						subBlock = (MatroskaBlock) blockGroupElem;
						// Only blocks smaller than 400 are read and parsed
						if(subBlock.getSize() < 400) {
                			subBlock.readData(dataSource);
							subBlock.parseBlock(trackNum);
                        }
					} else if (blockGroupElem.isType(MatroskaDocType.BLOCK_DURATION)) {
                        // read and store the duration:
                        blockGroupElem.readData(dataSource);
						duration = ((UnsignedIntegerElement) blockGroupElem).getValue();
                    }
					
					// Moves past this child's payload, so the next readNextChild starts at the
					// following sibling.
					blockGroupElem.skipData(dataSource);
					blockGroupElem = ((MasterElement) clusterElem)
							.readNextChild(reader);
				};

				// A BlockGroup without a Block ends the whole parse. The exception reaches the
				// catch in parse, which posts it as one error.
				if (subBlock == null) {
					throw (new NullPointerException("BlockGroup element with no child Block!"));
				}

				// Only blocks of the requested track become cues
				if (trackNum == subBlock.getTrackNumber()) {

                    // Decoded with the platform default charset. charsetName plays no part for
                    // Matroska.
                    String text = new String(subBlock.getData());
                    // Convert the text to HTML according to its format
                    switch(format) {
                        case 0: {
                            text = toHtml(text);
                        }
                        break;
                        case 1:
                        case 2: {
                            text = cleanAssText(text);
                        }
                        break;
                    }

                    TimeRange subtitle = new TimeRange();
                    subtitle.text = text;
                    // The start comes from the cluster timecode and timecodeScale; the duration is in
                    // the same ticks, so it is scaled to milliseconds too.
                    subtitle.startTime = subBlock.getTimecode(timecode, timecodeScale);
                    subtitle.endTime = duration * timecodeScale / 1000000L + subtitle.startTime;
					
                    postCue(subtitle);
				}
			}
			clusterElem.skipData(dataSource);
			clusterElem = ((MasterElement) cluster).readNextChild(reader);
		}
	}

    /**
     * Parses segment information, extracting the timecode scale.
     *
     * @param info is the element corresponding to the segment information.
     * @param segment is not used.
     */
    private void parseSegmentInfo(Element info, Element segment) {
        // Only TimecodeScale is taken from the segment info. Every other child is skipped.
        Element e = ((MasterElement) info).readNextChild(reader);
        while(e != null) {

            if(e.isType(MatroskaDocType.TIMECODE_SCALE)) {
                // Used to scale the block timecodes.
                e.readData(dataSource);
                timecodeScale = ((UnsignedIntegerElement) e).getValue();
            }

            e.skipData(dataSource);
            e = ((MasterElement) info).readNextChild(reader);
        }
    }
    
    /**
     * Accepts only the three text codec IDs. A track entry without a CodecID is dropped.
     */
    private static boolean isSupportedTrack(SubtitleTrack track) {
        return track.codecId != null && (track.codecId.equals("S_TEXT/UTF8") ||
               track.codecId.equals("S_TEXT/ASS") ||
               track.codecId.equals("S_TEXT/SSA"));
    }

    /**
     * Any other codec ID maps to an empty string. codecId must not be null.
     */
    public static String codecToFormat(String codecId) {
        if(codecId.equals("S_TEXT/UTF8")) {
            return "SRT";
        } else if(codecId.equals("S_TEXT/ASS")) {
            return "ASS";
        } else if(codecId.equals("S_TEXT/SSA")) {
            return "SSA";
        } else {
            return "";
        }
    }
    
    /**
     * Parses track information providing a list of subtitle tracks.
     *
     * @param tracks is the element corresponding to the tracks information.
     * @param segment is not used.
     */
    private void parseTracks(Element tracks, Element segment) {
        Element e = ((MasterElement) tracks).readNextChild(reader);
        while(e != null) {
            if(e.isType(MatroskaDocType.TRACK_ENTRY)) {
                SubtitleTrack track = new SubtitleTrack();
                track.trackType = 10;

                Element trackElem = ((MasterElement) e).readNextChild(reader);
                while((trackElem) != null) {
                    // Various elements are possible child elements for Track Entry to deal with.

                    if(trackElem.isType(MatroskaDocType.TRACK_NUMBER)) {
                        trackElem.readData(dataSource);
                        // Narrowed to short, so track numbers above 32767 don't survive the cast.
                        track.index = (short) ((UnsignedIntegerElement) trackElem).getValue();
                    } else if(trackElem.isType(MatroskaDocType.FLAG_ENABLED)) {
                        trackElem.readData(dataSource);
                    } else if(trackElem.isType(MatroskaDocType.LANGUAGE)) {
                        trackElem.readData(dataSource);
                        track.langCode = ((StringElement) trackElem).getValue();
                    } else if(trackElem.isType(MatroskaDocType.CODEC_ID)) {
                        trackElem.readData(dataSource);
                        track.codecId = ((StringElement) trackElem).getValue();
                    } else if(trackElem.isType(MatroskaDocType.CODEC_PRIVATE)) {
                        trackElem.readData(dataSource);
                        track.codecPrivate = ((BinaryElement) trackElem).getData();
                    }

                    trackElem.skipData(dataSource);
                    trackElem = ((MasterElement) e).readNextChild(reader);
                }

                // Add if it's a subtitle only
                if(isSupportedTrack(track)) {
                    this.tracks.add(track);
                }
            }

            e.skipData(dataSource);
            e = ((MasterElement) tracks).readNextChild(reader);
        }
    }

    /**
     * For example "Hi\n{\an8}there" gives "Hi<br>there".
     */
    private static String toHtml(String str) {
        // Convert newlines:
        return str.replace("\n", "<br>")
                // Remove embedded commands surrounded by { } parenthesis.
                .replaceAll("\\{.*?\\}", "").trim();
    }

	/**
	 * The header fields are stripped only when the block has at least eight commas. Otherwise the
	 * whole block is treated as text.
	 */
	private String cleanAssText(String line) {
		String text = line;
		Matcher matcher = TEXT_PATTERN.matcher(line);
		if (matcher.find()) {
			text = matcher.group(2);
		}
		text = text.replace("\\n", "<br>").replace("\\N", "<br>")
				.replace("\\h", " ");
		// Replace italic marker with html <i> tags
		text = text.replaceAll("\\{\\\\[^}]*?i1\\}", "<i>").replace("{\\i0}",
				"</i>");
		// Same for underline
		text = text.replaceAll("\\{\\\\[^}]*?u1\\}", "<u>").replace("{\\u0}",
				"</u>");
		// Remove embedded commands
		text = text.replaceAll("\\{.*?\\}", "");

		return text.trim();
	}

	@Override
	protected void parse() {
        // Gives the format codes used by parseClusters: 0 for UTF8/SRT, 1 for ASS, 2 for SSA and
        // -1 for anything else.
        SubtitleTrack track = source.getTrack();
        int format = (track.codecId.equals("S_TEXT/UTF8")) ? 0 :
            (track.codecId.equals("S_TEXT/ASS")) ? 1 :
            (track.codecId.equals("S_TEXT/SSA")) ? 2 :
            -1;
        
        // scanFile must succeed first. It sets root to the segment and reads timecodeScale before
        // any cluster is walked.
        if(!scanFile()) {
            postError(new IOException("File could not be read."));
            return;
        }

        synchronized (root) {
            try {
                Element rootChild = firstCluster != null ? firstCluster
                        : ((MasterElement) root).readNextChild(reader);
                while (rootChild != null) {
                    // Checked once per top-level element, so a cluster already in progress is
                    // finished first.
                    if(cancelled)
                        break;
    
                    if (rootChild.isType(MatroskaDocType.CLUSTER)) {
                        parseClusters(rootChild, track.index, format);
                    }
                    rootChild.skipData(dataSource);
    
                    rootChild = ((MasterElement) this.root).readNextChild(reader);
                }
            } catch (Exception e) {
                // Cues posted before the failure stay with the loader. Only this one error is
                // added.
                postError(e);
            }
        }
	}

    /**
     * Checks the EBML header and reads the segment info and the tracks of the file,
     * stopping at the first cluster.
     *
     * @return true if the file has a matroska EBML header followed by a segment, false otherwise.
     */
    public boolean scanFile() {

        // The constructor couldn't open the file.
        if (reader == null) {
            return false;
        }
        root = reader.readNextElement();
        if (root == null) {
            Log.d("libsubtitle", "Error: Unable to scan for EBML elements");
            return false;
        }

        // The header children are read in full, but only DocType is checked.
        if (root.isType(MatroskaDocType.EBML_HEADER)) {
            Element child = ((MasterElement) root).readNextChild(reader);
            while (child != null) {
                child.readData(dataSource);
                if (child.isType(MatroskaDocType.DOC_TYPE)) {
                    // EBML DocType:
                    // must be "matroska", or this isn't a valid Matroska file.
                    String type= ((StringElement) child).getValue();
                    // Requires an exact "matroska", so any other DocType is rejected.
                    if (type.compareTo("matroska") != 0) {
                        Log
                                .d("libsubtitle", "Error: DocType is not matroska, \"" + type + "\"");
                        return false;
                    }
                }
                child = ((MasterElement) root).readNextChild(reader);
            }
            // The element after the header must be the segment. root is replaced so that later
            // children come from the segment.
            root = reader.readNextElement();
            if (root == null || !root.isType(MatroskaDocType.SEGMENT)) {
                // Second element: Segment.
                Log
                        .d("libsubtitle",
                                "Error: Segment not the second element in the file");
                return false;
            }

            // Read the child elements of the segment.
            child = ((MasterElement) root).readNextChild(reader);
            while (child != null) {
                if(child.isType(MatroskaDocType.SEGMENT_INFO)) {
                    // Segment Info:
                    parseSegmentInfo(child, null);
                } else if(child.isType(MatroskaDocType.TRACKS)) {
                    // Tracks element is what we want.
                    parseTracks(child, null);
                } else if(child.isType(MatroskaDocType.CLUSTER)) {
                    // The first cluster ends the scan; parse goes on from it.
                    firstCluster = child;
                    return true;
                }
                child.skipData(dataSource);
                child = ((MasterElement) root).readNextChild(reader);
            }
            // Also reached when the segment holds no cluster at all.
            return true;
        } else {
            Log.d("libsubtitle",
                    "Error: EBML Header not the first element in the file");
            return false;
        }
    }


    /**
     * Ignores the result of scanFile. When the file can't be scanned, the list is returned without
     * new entries. The entries are SubtitleTrack objects.
     */
    public ArrayList getTracks() {
        scanFile();
        return tracks;
    }
}

/*
 * Extracts text subtitle tracks and their cues from a Matroska file through an EBML reader over
 * one DataSource. readFile checks the EBML header and doc type, then walks the Segment. It reads
 * the timecode scale and collects SRT, SSA and ASS track entries until it meets the first Cluster,
 * which it keeps in mFirstCluster. Callers use getTracks after readFile to pick a track. parseMkv
 * runs readFile again, which expects the EBML header as the next element, and then parses that
 * cluster and every later one. It keeps only blocks of the chosen track and turns them into
 * SubtitleBlock entries.
 */
package afzkl.development.mVideoPlayer.subtitle.parsers;

import afzkl.development.mVideoPlayer.ebml.BinaryElement;
import afzkl.development.mVideoPlayer.ebml.EBMLReader;
import afzkl.development.mVideoPlayer.ebml.Element;
import afzkl.development.mVideoPlayer.ebml.MasterElement;
import afzkl.development.mVideoPlayer.ebml.StringElement;
import afzkl.development.mVideoPlayer.ebml.UnsignedIntegerElement;
import afzkl.development.mVideoPlayer.ebml.io.DataSource;
import afzkl.development.mVideoPlayer.ebml.matroska.MatroskaBlock;
import afzkl.development.mVideoPlayer.ebml.matroska.MatroskaDocType;
import afzkl.development.mVideoPlayer.ebml.matroska.SubtitleTrack;
import afzkl.development.mVideoPlayer.subtitle.BaseParser;
import afzkl.development.mVideoPlayer.subtitle.SubtitleBlock;

import android.util.Log;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MkvSubtitleParser extends BaseParser {

	
	/**
	 * The element readFile last read at top level: the EBML header first, then the Segment whose
	 * children parseMkv keeps reading.
	 */
	protected Element mRootElement = null;
	
	protected ArrayList<SubtitleTrack> mTrackList = new ArrayList<SubtitleTrack>();
	
	/**
	 * The first Cluster, whose header readFile has already read. parseMkv reads it first.
	 */
	private Element mFirstCluster = null;
	
	/**
	 * Nanoseconds per timecode tick. It stays one millisecond per tick until a SegmentInfo
	 * TimecodeScale replaces it.
	 */
	protected long mTimecodeScale = 1000000;
	
	/**
	 * Skips the first eight comma-terminated fields of an SSA or ASS block payload and captures
	 * the rest as text in group 2.
	 */
	private Pattern mASS = Pattern.compile("(.*?,){8}(.*)");
	
	protected DataSource mSource;	
	protected EBMLReader mReader;

	public final static String SUBTITLE_TYPE_SRT = "S_TEXT/UTF8";
	public final static String SUBTITLE_TYPE_SSA = "S_TEXT/SSA";
	public final static String SUBTITLE_TYPE_ASS = "S_TEXT/ASS";
	
	
	public MkvSubtitleParser(DataSource source) {
		mSource = source;
		mReader = new EBMLReader(mSource, MatroskaDocType.obj);
	}

	/**
	 * Returns false if the source is null, if no element can be read, if the first element is not
	 * the EBML header, if the doc type is not "matroska", or if the second element is not a
	 * Segment. Otherwise it returns true at the first Cluster or at the end of the Segment.
	 */
	public boolean readFile() {
		if (mSource == null) {
			return false;
		}

		mRootElement = mReader.readNextElement();
		
		mFirstCluster = null;
		if (mRootElement == null) {
			Log.d("mVideoPlayer","Error: Unable to scan for EBML elements");
			return false;
		}

		if (!mRootElement.equals(MatroskaDocType.EBMLHeader_Id)) {
			Log.d("mVideoPlayer","Error: EBML Header not the first element in the file");
			return false;
		}

		// Header children are read in full so the DocType value can be compared; other header
		// children are read but ignored.
		for (Element child = ((MasterElement) mRootElement)
				.readNextChild(mReader); child != null; child = ((MasterElement) mRootElement)
				.readNextChild(mReader)) {
			child.readData(mSource);
			if (child.equals(MatroskaDocType.DocType_Id)) {
				String DocType = ((StringElement) child).getValue();
				if (DocType.compareTo("matroska") != 0) {
					Log.d("mVideoPlayer","Error: DocType is not matroska, \"" + DocType
							+ "\"");
					return false;
				}
			}
		}

		mRootElement = mReader.readNextElement();
		if (!mRootElement.equals(MatroskaDocType.Segment_Id)) {
			Log.d("mVideoPlayer", "Error: Segment not the second element in the file");
			return false;
		}

		for (Element child = ((MasterElement) mRootElement)
				.readNextChild(mReader); child != null; child = ((MasterElement) mRootElement)
				.readNextChild(mReader)) {
			if (child.equals(MatroskaDocType.SegmentInfo_Id)) {
				parseSegmentInfo(child, mRootElement);
			} else if (child.equals(MatroskaDocType.Tracks_Id)) {
				parseSubtitleTracks(child, mRootElement);
			}
			else if (child.equals(MatroskaDocType.Cluster_Id)) {				
				// Returning here leaves the Cluster's children unread, and parseMkv goes on from
				// exactly this position.
				mFirstCluster = child;
				return true;
			}
			// This moves the source past whatever part of the child the handlers above left
			// unread.
			child.skipData(mSource);
		}

		return true;
	}
	
	public ArrayList<SubtitleTrack> getTracks() {
		return mTrackList;
	}
	
	/**
	 * Any other codec gives an empty string.
	 */
	public static String subCodecToString(String codec) {
		
		if(codec.equals(SUBTITLE_TYPE_SRT)) {
			return "SRT";
		}
		if(codec.equals(SUBTITLE_TYPE_ASS)) {
			return "ASS";
		}
		if(codec.equals(SUBTITLE_TYPE_SSA)) {
			return "SSA";
		}
		
		return "";
	}
	
	/**
	 * Maps a few three-letter language codes to English names. null becomes "und", and an unknown
	 * code comes back unchanged.
	 */
	public static String languageCodeToString(String language) {
		
		if(language == null) {
			return "und";
		}
		
		if(language.equals("spa")) {
			return "Spanish";
		}
		if(language.equals("chi")) {
			return "Chinese";
		}
		if(language.equals("dut")) {
			return "Dutch";
		}
		if(language.equals("eng")) {
			return "English";
		}
		if(language.equals("fin")) {
			return "Finnish";
		}
		if(language.equals("fre")) {
			return "French";
		}
		if(language.equals("ger")) {
			return "German";
		}
		if(language.equals("ita")) {
			return "Italian";
		}
		if(language.equals("jpn")) {
			return "Japanese";
		}
		if(language.equals("nor")) {
			return "Norwegian";
		}
		if(language.equals("por")) {
			return "Portuguese";
		}
		if(language.equals("rus")) {
			return "Russian";
		}
		if(language.equals("swe")) {
			return "Swedish";
		}
		
		return language;
	}
	
	@Override
	public boolean parse(String mSubtitle, ArrayList<SubtitleBlock> mList) {
		// Matroska data is read from the DataSource given to the constructor, not from a string.
		throw new UnsupportedOperationException("Don't use this method, use parseMkv() intead!");
	}
	
	public boolean parseMkv(SubtitleTrack mTrack, ArrayList<SubtitleBlock> mList) {
		
		// 0 means SRT, 1 ASS and 2 SSA. For any other codec the value stays -1, and block text is
		// used without conversion.
		int subType = -1;
		
		if(mTrack.mCodecID.equals(SUBTITLE_TYPE_SRT)) {
			subType = 0;
		}
		else if(mTrack.mCodecID.equals(SUBTITLE_TYPE_ASS)) {
			subType = 1;
		}
		else if(mTrack.mCodecID.equals(SUBTITLE_TYPE_SSA)) {
			subType = 2;
		}
		
		boolean result = false;
		
		if(readFile()) {
			
			// The lock on the Segment element is held for the whole cluster scan.
			synchronized (mRootElement) {
				try {
					
					if (mFirstCluster != null) {
						// The first Cluster has to be handled before the loop because readFile
						// already consumed its header. skipData then moves past any remainder.
						parseCluster(mFirstCluster, mTrack.mTrackNo, subType, mList);
						mFirstCluster.skipData(mSource);
					}
					
					for (Element child = ((MasterElement) mRootElement).readNextChild(mReader); 
							child != null && !isCancelled(); child = ((MasterElement) mRootElement).readNextChild(mReader)) {					
					
						if (child.equals(MatroskaDocType.Cluster_Id)) {
							
							parseCluster(child, mTrack.mTrackNo, subType, mList);
							
						}
						
						child.skipData(mSource);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}					
				
			}
			
			if(isCancelled()) {
				result = false;
			}
			else {
				
				mList.trimToSize();
				
				result = !mList.isEmpty();
				
			}
		}
		
		
		return result;
	}
	
	/**
	 * Walks the children of one Cluster. The Cluster Timecode sets the base time, and each
	 * BlockGroup is searched for its Block and optional BlockDuration. A BlockGroup that comes
	 * before the timecode uses a base of 0.
	 */
	private void parseCluster(Element cluster, int trackNo, int subType, ArrayList<SubtitleBlock> mList) {
		
		long clusterTimecode = 0;
		
		for (Element child = ((MasterElement) cluster).readNextChild(mReader); 
				child != null; child = ((MasterElement) cluster).readNextChild(mReader)) {
			
			if(child.equals(MatroskaDocType.ClusterTimecode_Id)) {
				
				child.readData(mSource);				
				
				clusterTimecode = ((UnsignedIntegerElement)child).getValue();
				
			}
			else if(child.equals(MatroskaDocType.ClusterBlockGroup_Id)) {
				
				long blockDuration = 0;
				MatroskaBlock mBlock = null;
				
				for (Element blockChild = ((MasterElement) child).readNextChild(mReader); 
						blockChild != null; blockChild = ((MasterElement) child).readNextChild(mReader)) {
					
					if(blockChild.equals(MatroskaDocType.ClusterBlock_Id)) {
						
						mBlock = (MatroskaBlock)blockChild;
						
						//If sub length is 400 bytes or more, dont read it!
						boolean readSub = mBlock.getSize() < 400;
						
						if(readSub) {
							mBlock.readData(mSource);	
							mBlock.parseBlock(trackNo);
						}
					}
					else if(blockChild.equals(MatroskaDocType.ClusterBlockDuration_Id)) {
						blockChild.readData(mSource);						
												
						blockDuration = ((UnsignedIntegerElement)blockChild).getValue();							
					}
					
					blockChild.skipData(mSource);
					
				}	
				// This exception ends the whole parseMkv scan, not just this group.
				if(mBlock == null) {
					throw new NullPointerException("BlockGroup element with no child Block!");
				}
				// Blocks belonging to other tracks are dropped.
				if((trackNo == mBlock.getTrackNo())) {
					
					// The bytes are decoded with the platform's default charset.
					String text = new String(mBlock.getData());
					
					switch (subType) {
					case 0:
						text = escapeSRT(text);
						break;
					case 1:
					case 2:
						text = escapeAAS_SSA(text);
						break;
					default:
						break;
					}
					
					synchronized (mList) {
						
						// blockDuration is converted from ticks to milliseconds with the timecode
						// scale. Without a BlockDuration, end equals start.
						int start = (int) mBlock.getAdjustedBlockTimecode(clusterTimecode, mTimecodeScale);
						// Example with the default scale of 1000000: a duration of 2500 ticks
						// gives end = start + 2500 ms. With a scale of 100000, the same 2500 ticks
						// give 250 ms.
						int end = (int)(start + blockDuration * mTimecodeScale / 1000000);										
						
						mList.add(new SubtitleBlock(text, start, end));
					}
				}
				
				
			}
			
			child.skipData(mSource);
			
		}
		
	}
	
	private void parseSegmentInfo(Element segmentInfo, Element parent) {

		for (Element child = ((MasterElement) segmentInfo)
				.readNextChild(mReader); child != null; child = ((MasterElement) segmentInfo)
				.readNextChild(mReader)) {

			// Only TimecodeScale is read; every other SegmentInfo child is skipped.
			if (child.equals(MatroskaDocType.TimecodeScale_Id)) {

				child.readData(mSource);
				mTimecodeScale = ((UnsignedIntegerElement) child).getValue();

			}

			child.skipData(mSource);

		}

	}
	
	private void parseSubtitleTracks(Element tracks, Element parent) {

		for (Element child = ((MasterElement) tracks)
				.readNextChild(mReader); child != null; child = ((MasterElement) tracks)
				.readNextChild(mReader)) {

			if (child.equals(MatroskaDocType.TrackEntry_Id)) {

				SubtitleTrack track = new SubtitleTrack();
				
				track.mSubtitleType = 2;
				
				for (Element child2 = ((MasterElement) child)
						.readNextChild(mReader); child2 != null; child2 = ((MasterElement) child)
						.readNextChild(mReader)) {

					if (child2.equals(MatroskaDocType.TrackNumber_Id)) {
						

						child2.readData(mSource);
						// The track number is narrowed to a short and the track type to a byte.
						track.mTrackNo = (short)((UnsignedIntegerElement) child2).getValue();

					} else if (child2.equals(MatroskaDocType.TrackType_Id)) {

						child2.readData(mSource);
						track.mTrackType = (byte)((UnsignedIntegerElement) child2)
								.getValue();

					}
					else if (child2.equals(MatroskaDocType.TrackLanguage_Id)) {

						child2.readData(mSource);
						track.mLanguage = ((StringElement) child2).getValue();

					} 
					else if (child2.equals(MatroskaDocType.TrackCodecID_Id)) {

						child2.readData(mSource);
						track.mCodecID = ((StringElement) child2).getValue();

					}
					else if (child2.equals(MatroskaDocType.TrackCodecPrivate_Id)) {
						
						child2.readData(mSource);
						track.mCodecPrivate = ((BinaryElement)child2).getData();

					}

					child2.skipData(mSource);

				}
				
				// Only subtitle-type tracks with an SRT, ASS or SSA codec id are kept.
				if(isSubtitleTrack(track)) {
					mTrackList.add(track);
				}

			}

			child.skipData(mSource);

		}		
		
	}
	
	/**
	 * For SRT payloads, real newlines become <br>, brace codes are removed and the result is
	 * trimmed.
	 */
	private static String escapeSRT(String text) {
		
		return text.replace("\n", "<br>")
				.replaceAll("\\{.*?\\}", "")
				.trim();		
	}
	
	/**
	 * Example: "3,0,Default,,0,0,0,,Hello\Nworld" matches with group 2 "Hello\Nworld", which
	 * becomes "Hello<br>world". Without a match, the whole payload is converted.
	 */
	private String escapeAAS_SSA(String text) {
				
		Matcher m = mASS.matcher(text);
		if(m.find()) {
			text = m.group(2);
		}
		
		return text.replace("\\n", "<br>")
			.replace("\\N", "<br>")
			.replace("\\h", " ")
			.replaceAll("\\{\\\\[^}]*?i1\\}", "<i>")
			.replace("{\\i0}", "</i>")
			.replaceAll("\\{\\\\[^}]*?u1\\}", "<u>")
			.replace("{\\u0}", "</u>")
			.replaceAll("\\{.*?\\}", "")
			.trim();
	}
	
	private static boolean isSubtitleTrack(SubtitleTrack track) {
		return track.mTrackType == MatroskaDocType.track_subtitle &&
			   (track.mCodecID.equals(SUBTITLE_TYPE_SRT) || 
			    track.mCodecID.equals(SUBTITLE_TYPE_ASS) ||
			    track.mCodecID.equals(SUBTITLE_TYPE_SSA)); 
	}
}

/*
 * Reads a Matroska file's EBML header and the start of its Segment to collect segment info, the
 * video frame rate and whether text subtitles exist. The constructor opens the data source and
 * builds an EbmlReader. readFile must run before getDuration, getFramerate, hasSubtitles or
 * getReport, which otherwise return the field defaults. readFile checks the header's DocType, then
 * walks Segment children, handing SegmentInfo to parseSegmentInfo and stopping after the first
 * Tracks element. Elements after Tracks are never read, and errors surface as RuntimeException.
 */
package afzkl.development.libmedia.mkv;

import afzkl.development.libmedia.mkv.ebml.DateElement;
import afzkl.development.libmedia.mkv.ebml.EbmlReader;
import afzkl.development.libmedia.mkv.ebml.Element;
import afzkl.development.libmedia.mkv.ebml.FloatElement;
import afzkl.development.libmedia.mkv.ebml.MasterElement;
import afzkl.development.libmedia.mkv.ebml.StringElement;
import afzkl.development.libmedia.mkv.ebml.UnsignedIntegerElement;
import afzkl.development.libmedia.mkv.ebml.io.DataSource;
import afzkl.development.libmedia.mkv.ebml.io.RandomAccessDataSource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;

public class MatroskaHeaderParser {
	
	protected EbmlReader reader;
	protected DataSource ioDS;
	protected Element level0 = null;
	protected String SegmentTitle, MuxingApp, WritingApp;
	protected Date SegmentDate;
	/**
	 * Nanoseconds per tick, used when SegmentInfo carries no TimecodeScale.
	 */
	protected long TimecodeScale = 1000000;
	/**
	 * Raw duration in ticks; getDuration scales it to milliseconds.
	 */
	protected double mDuration;
	/**
	 * Stays -1 unless a video track declares a positive default frame duration.
	 */
	protected double mFramerate = -1;
	protected boolean hasSubtitles = false;
	
	public static int CLUSTER_TRACK_SEARCH_COUNT = 4;
	
	public static final String SUBTITLE_TYPE_SRT = "S_TEXT/UTF8", 
			SUBTITLE_TYPE_ASS = "S_TEXT/ASS", SUBTITLE_TYPE_SSA = "S_TEXT/SSA";
	
	/**
	 * An unopenable file leaves ioDS null, and readFile then throws instead of the constructor.
	 */
	public MatroskaHeaderParser(String Filename) {
		try {
			ioDS = new RandomAccessDataSource(Filename);
		} catch (FileNotFoundException e) {
			ioDS = null;
			e.printStackTrace();
		} catch (IOException e) {
			ioDS = null;
			e.printStackTrace();
		}
		reader = new EbmlReader(ioDS, MatroskaDocType.obj);
	}
	
	public void readFile() {
		Element e1 = null;
		Element e2 = null;
		
		if (ioDS == null) {
			throw new RuntimeException("Error: Unable to open the file");
		}
		
		level0 = reader.readNextElement();
		
		if (level0 == null) {
			throw new RuntimeException("Error: Unable to scan for EBML elements");
		}
		// The first top-level element must be the EBML header.
		if (!level0.equals(MatroskaDocType.EBMLHeader_Id)) {
			throw new RuntimeException("Error: EBML Header not the first element in the file");
		}
		
		e1 = ((MasterElement) level0).readNextChild(reader);
		
		while (e1 != null) {
			
			//Populate the object
			e1.readData(ioDS);
			if (e1.equals(MatroskaDocType.DocType_Id)) {
				String DocType = ((StringElement) e1).getValue();
				if (DocType.compareTo("matroska") != 0) {
					throw new RuntimeException("Error: DocType is not matroska, \"" + DocType + "\"");
				}
			}

			//Read next element
			e1 = ((MasterElement) level0).readNextChild(reader);
		}
		
		level0 = reader.readNextElement();
		
		// The second top-level element must be the Segment.
		if (!level0.equals(MatroskaDocType.Segment_Id)) {
			throw new RuntimeException("Error: Segment not the second element in the file");
		}

		//Read the first element inside the segment
		e1 = ((MasterElement) level0).readNextChild(reader);
		while (e1 != null) {
			if (e1.equals(MatroskaDocType.SegmentInfo_Id)) {
				parseSegmentInfo(e1, e2);
			} else if (e1.equals(MatroskaDocType.Tracks_Id)) {
				parseTracks(e1, e2);
				// Stops at the first Tracks element, so later Segment children are never scanned.
				break;
			}
			// Each child is skipped before the next one is asked for.
			e1.skipData(ioDS);
			e1 = ((MasterElement) level0).readNextChild(reader);
		}
	}
	
	private void parseSegmentInfo(Element e1, Element e2) {
		// The e2 argument is overwritten at once and used only as a loop variable.
		e2 = ((MasterElement) e1).readNextChild(reader);

		while (e2 != null) {
			if (e2.equals(MatroskaDocType.Title_Id)) {
				e2.readData(ioDS);
				SegmentTitle = ((StringElement) e2).getValue();
			} else if (e2.equals(MatroskaDocType.DateUTC_Id)) {
				e2.readData(ioDS);
				SegmentDate = ((DateElement) e2).getDate();
			} else if (e2.equals(MatroskaDocType.MuxingApp_Id)) {
				e2.readData(ioDS);
				MuxingApp = ((StringElement) e2).getValue();
			} else if (e2.equals(MatroskaDocType.WritingApp_Id)) {
				e2.readData(ioDS);
				WritingApp = ((StringElement) e2).getValue();
			} else if (e2.equals(MatroskaDocType.Duration_Id)) {
				e2.readData(ioDS);
				mDuration = ((FloatElement) e2).getValue();
			} else if (e2.equals(MatroskaDocType.TimecodeScale_Id)) {
				e2.readData(ioDS);
				// TimecodeScale may come before or after Duration, because getDuration applies the
				// scale only when called.
				TimecodeScale = ((UnsignedIntegerElement) e2).getValue();
			}
			e2.skipData(ioDS);

			//Read the next element
			e2 = ((MasterElement) e1).readNextChild(reader);
		}
	}
	
	private void parseTracks(Element e1, Element e2) {
		e2 = ((MasterElement) e1).readNextChild(reader);
		long defaultDurationNanos;
		Element e3;
		while (e2 != null) {
			// Reset for each TrackEntry; the video and subtitle checks below depend on TrackType
			// appearing earlier in the same entry.
			byte curType = (byte) 0;
			if (e2.equals(MatroskaDocType.TrackEntry_Id)) {
				String mCodecID;
				e3 = ((MasterElement) e2).readNextChild(reader);
				while (e3 != null) {
					if (e3.equals(MatroskaDocType.TrackType_Id)) {
						e3.readData(ioDS);
						curType = (byte) ((UnsignedIntegerElement) e3).getValue();
					} else if (e3.equals(MatroskaDocType.TrackDefaultDuration_Id)) {
						e3.readData(ioDS);
						defaultDurationNanos = ((UnsignedIntegerElement) e3).getValue();
						if (curType == MatroskaDocType.track_video && defaultDurationNanos > 0) {
							// Frame duration in ns to fps: 41708333 ns gives 1 / 0.041708333 ≈
							// 23.976. A later video track overwrites an earlier one.
							mFramerate = 1d / ((double)defaultDurationNanos/1E9d);
						}
					} else if (e3.equals(MatroskaDocType.TrackCodecID_Id)) {
						e3.readData(ioDS);
						mCodecID = ((StringElement) e3).getValue();
						
						if (curType == MatroskaDocType.track_subtitle) {
							// Only the three text codec IDs count as subtitles.
							if (mCodecID.equals(SUBTITLE_TYPE_SRT)
									|| mCodecID.equals(SUBTITLE_TYPE_ASS) 
									|| mCodecID.equals(SUBTITLE_TYPE_SSA)) {
								hasSubtitles = true;
							}
						}
					}
					e3.skipData(ioDS);
					e3 = ((MasterElement) e2).readNextChild(reader); //Read next element
				}
			}
			e2.skipData(ioDS);
			e2 = ((MasterElement) e1).readNextChild(reader); //Read the next element
		}
	}
	
	public String getReport() {
		StringWriter s = new StringWriter();
		s.write("MatroskaFile report\n");
		s.write("Infomation Segment \n");
		s.write("\tSegment Title: " + SegmentTitle + "\n");
		s.write("\tSegment Date: " + SegmentDate + "\n");
		s.write("\tMuxing App : " + MuxingApp + "\n");
		s.write("\tWriting App : " + WritingApp + "\n");
		// Divides raw ticks by 1000 without TimecodeScale, so the figure is seconds only at the
		// default scale of 1000000.
		s.write("\tDuration : " + (mDuration / 1000) + "sec \n");
		s.write("\tTimecodeScale : " + TimecodeScale + "\n");
		s.write("\tFramerate : " + mFramerate + "\n");
		s.write("\tHas Subtitles : " + hasSubtitles + "\n");
		s.write("End report\n");
		return s.getBuffer().toString();
	}

	/**
	 * The duration in milliseconds: the raw ticks times TimecodeScale nanoseconds.
	 */
	public double getDuration() {
		// 60000 ticks at the default scale give 60000 ms; at a scale of 100000 they give 6000 ms.
		return mDuration * TimecodeScale / 1000000d;
	}

	public double getFramerate() {
		return mFramerate;
	}
	
	public boolean hasSubtitles() {
		return hasSubtitles;
	}
	
}

/*
 * Maps Matroska element ids to the element classes that decode their payloads. EbmlReader calls
 * createElement for every header it reads, so the class chosen here decides how that payload is
 * handled: master ids are walked child by child, and others are read as strings, unsigned
 * integers, floats, dates, blocks or raw bytes.
 */
package afzkl.development.libmedia.mkv;

import afzkl.development.libmedia.mkv.ebml.BinaryElement;
import afzkl.development.libmedia.mkv.ebml.DateElement;
import afzkl.development.libmedia.mkv.ebml.DocType;
import afzkl.development.libmedia.mkv.ebml.Element;
import afzkl.development.libmedia.mkv.ebml.FloatElement;
import afzkl.development.libmedia.mkv.ebml.MasterElement;
import afzkl.development.libmedia.mkv.ebml.StringElement;
import afzkl.development.libmedia.mkv.ebml.UnsignedIntegerElement;

/**
 * The Matroska element ids the parsers use, with the element class of each. Two sets of names
 * stand for the same ids (MatroskaHeaderParser uses the *_Id names, MkvParser the upper-case ones).
 */
public class MatroskaDocType implements DocType {

	/**
	 * The class has no fields beyond constants, so one instance serves every reader; obj refers to
	 * the same object.
	 */
	public static final MatroskaDocType TYPE = new MatroskaDocType();
	public static final MatroskaDocType obj = TYPE;

	/**
	 * Ids keep their length-marker bits, because EbmlReader builds an id from the unmasked first
	 * byte; for example, 0xAE is a one-byte id and 0x1A45DFA3 is a four-byte id.
	 */
	public static final long EBML_HEADER = 0x1A45DFA3L;
	public static final long DOC_TYPE = 0x4282L;
	public static final long SEGMENT = 0x18538067L;
	public static final long SEGMENT_INFO = 0x1549A966L;
	public static final long TIMECODE_SCALE = 0x2AD7B1L;
	public static final long DURATION = 0x4489L;
	public static final long DATE_UTC = 0x4461L;
	public static final long TITLE = 0x7BA9L;
	public static final long MUXING_APP = 0x4D80L;
	public static final long WRITING_APP = 0x5741L;
	public static final long TRACKS = 0x1654AE6BL;
	public static final long TRACK_ENTRY = 0xAEL;
	public static final long TRACK_NUMBER = 0xD7L;
	public static final long TRACK_TYPE = 0x83L;
	public static final long FLAG_ENABLED = 0xB9L;
	public static final long DEFAULT_DURATION = 0x23E383L;
	public static final long LANGUAGE = 0x22B59CL;
	public static final long CODEC_ID = 0x86L;
	public static final long CODEC_PRIVATE = 0x63A2L;
	public static final long CLUSTER = 0x1F43B675L;
	public static final long CLUSTER_TIMECODE = 0xE7L;
	public static final long BLOCK_GROUP = 0xA0L;
	public static final long BLOCK = 0xA1L;
	public static final long BLOCK_DURATION = 0x9BL;

	/**
	 * Each alias has the same value as its upper-case constant, so comparing against either name
	 * matches the same element.
	 */
	public static final long EBMLHeader_Id = EBML_HEADER;
	public static final long DocType_Id = DOC_TYPE;
	public static final long Segment_Id = SEGMENT;
	public static final long SegmentInfo_Id = SEGMENT_INFO;
	public static final long Tracks_Id = TRACKS;
	public static final long Title_Id = TITLE;
	public static final long DateUTC_Id = DATE_UTC;
	public static final long MuxingApp_Id = MUXING_APP;
	public static final long WritingApp_Id = WRITING_APP;
	public static final long Duration_Id = DURATION;
	public static final long TimecodeScale_Id = TIMECODE_SCALE;
	public static final long TrackEntry_Id = TRACK_ENTRY;
	public static final long TrackType_Id = TRACK_TYPE;
	public static final long TrackDefaultDuration_Id = DEFAULT_DURATION;
	public static final long TrackCodecID_Id = CODEC_ID;

	/** TrackType values */
	public static final byte track_video = 0x01;
	public static final byte track_subtitle = 0x11;

	@Override
	public Element createElement(long id) {
		// MasterElement's readData only skips, so callers reach the children of these ids through
		// readNextChild instead of the payload bytes.
		if (id == EBML_HEADER || id == SEGMENT || id == SEGMENT_INFO || id == TRACKS
				|| id == TRACK_ENTRY || id == CLUSTER || id == BLOCK_GROUP)
			return new MasterElement(id);
		if (id == DOC_TYPE || id == TITLE || id == MUXING_APP || id == WRITING_APP
				|| id == LANGUAGE || id == CODEC_ID)
			return new StringElement(id);
		// Read big-endian from a payload of any length up to 8 bytes; an empty payload gives 0.
		if (id == TIMECODE_SCALE || id == TRACK_NUMBER || id == TRACK_TYPE || id == FLAG_ENABLED
				|| id == DEFAULT_DURATION || id == CLUSTER_TIMECODE || id == BLOCK_DURATION)
			return new UnsignedIntegerElement(id);
		// Decoded as a 4-byte float or otherwise as an 8-byte double.
		if (id == DURATION)
			return new FloatElement(id);
		if (id == DATE_UTC)
			return new DateElement(id);
		// BLOCK_GROUP is a master above, so its Block child is reached and created here as a
		// MatroskaBlock, whose parseBlock splits the track number and timecode from the frame.
		if (id == BLOCK)
			return new MatroskaBlock(id);
		// Any id not listed, CODEC_PRIVATE among them, keeps its payload as raw bytes.
		return new BinaryElement(id);
	}
}

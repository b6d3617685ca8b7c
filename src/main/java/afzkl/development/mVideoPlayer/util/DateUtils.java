package afzkl.development.mVideoPlayer.util;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains some methods for working with dates.
 * 
 * 
 */
public class DateUtils
{

	public static String padNumber(int number, int digits)
	{

		// The inner format builds the pattern, so padNumber(7, 3) uses "%03d" and gives "007".
		return String.format(String.format("%%0%dd", digits), number);

	}

	/**
	 * Parses a date string in the format of 'dd MMMM yyyy' (e.g. 16 July 2013) to a {@link Calendar} object.
	 * 
	 * @param dateString
	 * @return the calendar object, or null if it couldn't be parsed.
	 */
	public static Calendar parseDate(String dateString)
	{

		int month = 0;
		int year = 0;
		int day = 0;

		// "????" is treated as an unknown date. A null string throws here.
		if (dateString.equals("????"))
		{
			return null;
		}

		// The pattern is used with find, so the date may sit inside longer text.
		String pattern = "(\\d{1,2})\\s(\\w+)\\s(\\d{4})";

		Pattern p = Pattern.compile(pattern);

		Matcher m = p.matcher(dateString);

		if (m.find())
		{
			day = Integer.valueOf(m.group(1));
			year = Integer.valueOf(m.group(3));
			String monthStr = m.group(2).trim();
			// Only full English month names in exact case are recognised. Any other name leaves
			// month at 0 (January).
			if (monthStr.equals("January"))
			{
				month = 0;
			}
			else if (monthStr.equals("February"))
			{
				month = 1;
			}
			else if (monthStr.equals("March"))
			{
				month = 2;
			}
			else if (monthStr.equals("April"))
			{
				month = 3;
			}
			else if (monthStr.equals("May"))
			{
				month = 4;
			}
			else if (monthStr.equals("June"))
			{
				month = 5;
			}
			else if (monthStr.equals("July"))
			{
				month = 6;
			}
			else if (monthStr.equals("August"))
			{
				month = 7;
			}
			else if (monthStr.equals("September"))
			{
				month = 8;
			}
			else if (monthStr.equals("October"))
			{
				month = 9;
			}
			else if (monthStr.equals("November"))
			{
				month = 10;
			}
			else if (monthStr.equals("December"))
			{
				month = 11;
			}

			// set does not clear the time fields, so the hour, minute and second keep the current
			// time. Out-of-range days roll over into the next month.
			Calendar date = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
			date.set(year, month, day);
			return date;
		}
		return null;
	}

}

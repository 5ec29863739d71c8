package PrineVel.ConvertDataTypes;

import IdlStubs.DateDef;

import java.util.Calendar;

/** Converts dates to their CORBA form. */
public class DateFormat {

	/** The calendar's date and time, month 1 to 12, hour 0 to 23. */
	public static DateDef CalendarToDateDef(Calendar c) {
		return new DateDef(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}
}

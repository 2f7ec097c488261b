/*
 * Implements DATETIME2FROMPARTS, which builds a date-time string from eight integer arguments.
 * evaluate parses the arguments in a fixed order and formats the first six as "yyyy-MM-dd
 * HH:mm:ss". It then appends the fraction, fitted to the requested number of digits.
 */
package LorbeRo;

public class DateTime2FromParts extends FunctionBase implements Describable {
	/// <summary>
	/// Returns the datetime value for the specified year, month, and day.
	/// </summary>
    public String describe() {
        // The descriptor lists all eight inputs as required, matching the count checked in
        // evaluate.
        return "<rsb:info title='DATETIME2FROMPARTS(year, month, day, hour, minute, seconds, fractions, precision)' desc='Returns the datetime value for the specified year, month, and day.'>"
            + "<ns prefix=SqlDate         name=http://www.rssbus.com/formatters/string />"
            + "<input name='year' desc='The integer expression specifying the year.' req=true/>"
            + "<input name='month' desc='The integer expression specifying the month.' req=true/>"
            + "<input name='day' desc='The integer expression specifying the day.' req=true/>"
			+ "<input name='hour' desc='The integer expression specifying the hour.' req=true/>"
			+ "<input name='minute' desc='The integer expression specifying the minute.' req=true/>"
			+ "<input name='seconds' desc='The integer expression specifying the seconds.' req=true/>"
			+ "<input name='fractions' desc='The integer expression specifying the fractions of the second.' req=true/>"
			+ "<input name='precision' desc='The integer expression specifying the precision of the fraction.' req=true/>"
            + "<output desc='The datetime value for the specified date and time and with the specified precision.' xs:type='datetime'/>"
            + "</rsb:info>";
    }

    @Override
    public String evaluate(String[] args) throws RsbException
    {
        // Exactly eight arguments are needed. Both fewer and more are rejected before any parsing.
        if (args.length != 8)
            throw ErrorMessages.createException(StringUtils.getName(this), "Eight parameters are required.");

        // Each part is parsed with Integer.parseInt. A failure on any part, including a null or
        // non-numeric string, becomes an error that names that part. Parsing stops at the first
        // bad part.
        int year;
        try {
            year = Integer.parseInt(args[0]);
        } catch (Exception ex) {
            throw ErrorMessages.createException(StringUtils.getName(this), "Year is not a valid value.");
        }
        int month;
        try {
            month = Integer.parseInt(args[1]);
        } catch (Exception ex) {
            throw ErrorMessages.createException(StringUtils.getName(this), "Month is not a valid value.");
        }
        int day;
        try {
            day = Integer.parseInt(args[2]);
        } catch (Exception ex) {
            throw ErrorMessages.createException(StringUtils.getName(this), "Day is not a valid value.");
        }
        int hour;
        try {
            hour = Integer.parseInt(args[3]);
        } catch (Exception ex) {
            throw ErrorMessages.createException(StringUtils.getName(this), "Hour is not a valid value.");
        }
        int minute;
        try {
            minute = Integer.parseInt(args[4]);
        } catch (Exception ex) {
            throw ErrorMessages.createException(StringUtils.getName(this), "Minutes is not a valid value.");
        }
        int second;
        try {
            second = Integer.parseInt(args[5]);
        } catch (Exception ex) {
            throw ErrorMessages.createException(StringUtils.getName(this), "Seconds is not a valid value.");
        }
        int frac;
        try {
            frac = Integer.parseInt(args[6]);
        } catch (Exception ex) {
            throw ErrorMessages.createException(StringUtils.getName(this), "Fraction is not valid.");
        }
        int precision;
        try {
            precision = Integer.parseInt(args[7]);
        } catch (Exception ex) {
            throw ErrorMessages.createException(StringUtils.getName(this), "Precision parameter is not valid.");
        }
        // Only year, month, day, hour, minute and second go to the formatter. The fraction and
        // precision are added to the text afterwards.
        DateFormatter df = new DateFormatter(year, month, day, hour, minute, second);
        String value = df.format("yyyy-MM-dd HH:mm:ss");

        // The fraction digits are fitted to the precision by padding on the left or cutting on the
        // right. For example, frac 5 with precision 3 gives "005", frac 12345 with precision 2 gives "12",
        // and precision 0 drops the fraction.
        String smallVal = (new Integer(frac)).toString();
        // The padding loop runs precision minus the digit count times, each time adding one
        // leading zero.
        if (precision > smallVal.length()) {
            int z = precision - smallVal.length();
            for (int i = z; i > 0; i--)
                smallVal = "0" + smallVal;
        } else if (precision <= 0)
            smallVal = "";
        else
            smallVal = smallVal.substring(0, precision);
        // The dot is written only when digits remain. For example, precision 3 with frac 5 yields
        // a value ending in ".005".
        if (smallVal.length() > 0)
            value = value + "." + smallVal;
        return value;
    }
}

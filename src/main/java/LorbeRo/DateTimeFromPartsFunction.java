/*
 * Implements DATETIMEFROMPARTS. getDescriptor returns the metadata block that names its seven
 * required integer inputs and its datetime output. evaluate requires exactly seven strings and
 * parses each as an int, failing with a message that names the first invalid part. It then hands
 * all seven values to DateFormatter and formats them with a fixed pattern.
 */
package LorbeRo;

public class DateTimeFromPartsFunction extends FunctionBase implements Describable
{
    //--------------------------------------------------------------------------
    public String getDescriptor()
    {
        // The seven input declarations are listed in the same order as the array indexes that
        // evaluate reads, from year at 0 to milliseconds at 6.
        return "<rsb:info title='DATETIMEFROMPARTS(year, month, day, hour, minute, seconds, milliseconds)'" +
            " desc='Returns the datetime value for the specified year, month, and day.'>" +
            "<ns prefix=SqlDate         name=http://www.rssbus.com/formatters/string />" +
            "<input name='year' desc='The integer expression specifying the year.' req=true/>" +
            "<input name='month' desc='The integer expression specifying the month.' req=true/>" +
            "<input name='day' desc='The integer expression specifying the day.' req=true/>" +
            "<input name='hour' desc='The integer expression specifying the hour.' req=true/>" +
            "<input name='minute' desc='The integer expression specifying the minute.' req=true/>" +
            "<input name='seconds' desc='The integer expression specifying the seconds.' req=true/>" +
            "<input name='milliseconds' desc='The integer expression specifying the milliseconds.' req=true/>" +
            "<output desc='The datetime value for the specified date and time.' xs:type='datetime'/>"+
            "</rsb:info>";
    }

    @Override
    public String evaluate(String[] input) throws ConnectionException
    {
        // The count is checked before any parsing, so six or eight arguments fail even if every
        // value is numeric.
        if(input.length !=7) 
        	throw ErrorMessages.createException(StringUtil.nameOf(this),
        			"You must set seven parameters.", new Object[0]);  

        // The -1 starting values never reach DateFormatter: each part either parses or throws.
        int year = -1;
        try
        {
            // Integer.parseInt rejects blank text, decimals such as "2024.0", surrounding spaces
            // and values outside the int range. Each of these is reported as an invalid year
            // rather than passed on.
            year = Integer.parseInt(input[0]);
        }
        catch (Exception e)
        {
            throw ErrorMessages.createException(StringUtil.nameOf(this),
            "Year is not a valid value.", new Object[0]);  
        }
        
        int month = -1;
        try
        {
            month = Integer.parseInt(input[1]);
        }
        catch (Exception e)
        {
            throw ErrorMessages.createException(StringUtil.nameOf(this),
            "Month is not a valid value.", new Object[0]);  
        }
        
        int day = -1;
        try
        {
            day = Integer.parseInt(input[2]);
        }
        catch (Exception e)
        {
            throw ErrorMessages.createException(StringUtil.nameOf(this),
            "Day is not a valid value.", new Object[0]);  
        }

        int hour = -1;
        try
        {
            hour = Integer.parseInt(input[3]);
        }
        catch (Exception e)
        {
            throw ErrorMessages.createException(StringUtil.nameOf(this),
            "Hour is not a valid value.", new Object[0]);  
        }

        int minutes = -1;
        try
        {
            minutes = Integer.parseInt(input[4]);
        }
        catch (Exception e)
        {
            throw ErrorMessages.createException(StringUtil.nameOf(this),
            "Minutes is not a valid value.", new Object[0]);  
        }

        int seconds = -1;
        try
        {
            seconds = Integer.parseInt(input[5]);
        }
        catch (Exception e)
        {
            throw ErrorMessages.createException(StringUtil.nameOf(this),
            "Seconds is not a valid value.", new Object[0]);  
        }

        int milliseconds = -1;
        try
        {
            milliseconds = Integer.parseInt(input[6]);
        }
        catch (Exception e)
        {
            throw ErrorMessages.createException(StringUtil.nameOf(this),
            "Milliseconds are not a valid value.", new Object[0]);  
        }


        // Ranges are not checked in this method: a month of 13 or a negative hour goes to
        // DateFormatter as it is.
        DateFormatter df = new DateFormatter(year, month, day, hour, minutes, seconds, milliseconds);

        return df.format("yyyy-MM-dd HH:mm:ss.fff");
    }

}

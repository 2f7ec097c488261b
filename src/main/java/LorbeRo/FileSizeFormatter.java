package LorbeRo;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * This class is a formatter used to convert values associated with file
 * sizes in bytes to a human-readable value. Raw numerical input is converted
 * into KB, MB or GB. Ranges are as follows:
 * 		0 <= x < 1024 Bytes
 * 		1024 <= x < 1MB 
 * 		1MB <= x < 1GB
 * 		1GB <= 
 */
public class FileSizeFormatter extends StringFunction implements Describable
{
	public String describe()
	{
		return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "()]' desc='Returns a readable, formatted size.'>"
		     + "  <input name='bytes' desc='The size in bytes.'/>"
		     + "  <output desc='The formatted size.'/>"
		     + "</rsb:info>";
	}
	
	@Override
	public String format(String value, String[] arg) throws RsbException
	{
		String formatted = "";
		try {
			// Non-numeric input surfaces as an RsbException carrying the parse error's message.
			double size = Double.parseDouble(value);
      
			NumberFormat formatter;
			// Units step by 1024. 1073741824 is 2^30 and 1048576 is 2^20. 2000 gives "1.95 KB",
			// and 1048576 gives "1 MB".
			if(size >= 1073741824) {
	      // At most two decimals, with trailing zeros dropped.
	      formatter = new DecimalFormat("##.##"); // Keep in mind that KB is 2^10
	      formatted = formatter.format(size / 1073741824) + " GB";
			}else if(size >= 1048576){
        formatter = new DecimalFormat("##.##"); // Keep in mind that KB is 2^10
        formatted = formatter.format(size / 1048576) + " MB";
			}else if(size >= 1024){
        formatter = new DecimalFormat("##.##"); 
        formatted = formatter.format(size / 1024) + " KB";
			}else{
	      // Fractions are rounded away. Negative sizes also land in this branch.
	      formatter = new DecimalFormat("##"); 
	      formatted = formatter.format(size) + " Bytes";
      }
		} catch (Exception e) {
			throw new RsbException("GetFileSize", e.getMessage());
		}
		return formatted;
	}
}

package LorbeRo;

import java.text.SimpleDateFormat;
import java.util.Date;

class TimeProvider {
	/** The current time as yyyy-MM-dd HH:mm:ss. */
	public String getTimestamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}

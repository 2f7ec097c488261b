/*
 * Holds one calendar alarm as text fields plus an integer action code and repeat count. parseFrom
 * fills it from an XmlNavigator, and buildComponent turns it into a BEGIN/END VALARM text block.
 * Both constructors call clear first, so every string field starts as "" and every number as 0.
 * copyOf and areEqual read the private fields directly, and areEqual treats a null argument as a
 * freshly cleared alarm.
 */
package LorbeRo;

public class Alarm implements Cloneable
{
	private String attachment;
	private String formatType;
	private String duration;
	private String description;
	private String attendee;
	private String summary;
	private String trigger;
	/**
	 * Action code. setAction keeps it in 0..3, and 0 makes buildComponent return "" without
	 * writing anything.
	 */
	private int action = 0;
	private int repeat = 0;
	
	/**
	 * Starts with empty strings, so the length checks in buildComponent and the equals calls in
	 * areEqual work on a new alarm.
	 */
	public Alarm()
	{
		clear();
	}
	
	/**
	 * An action outside 0..3 makes this constructor throw ServerException 222 after the trigger
	 * has already been set.
	 */
	public Alarm( String p_trigger, int p_action )
	{
		clear();
		setTrigger(p_trigger);
		setAction(p_action);
	}
	
	public void clear()
	{
		attachment = "";
		formatType = "";
		duration = "";
		description = "";
		attendee = "";
		summary = "";
		trigger = "";
  		action = 0;
  		repeat = 0;
	}
	
	// action values: 0 = none,  1 = audio, 2 = display, 3 = email
	public void setAction( int p_action ) throws ServerException
	{
		// Accepts 0 to 3 only. For example, 4 or -1 throws error 222 and leaves the previous
		// action in place.
		if ((p_action < 0) || (p_action >= 4))
			throw new ServerException(222, "Invalid value for AlarmAction.");
		
		action = p_action;
	}

	public void setAttachment( String p_attachment ) throws ServerException
	{
		attachment = p_attachment;
	}

	public void setFormatType( String p_formatType ) throws ServerException
	{
		formatType = p_formatType;
	}

	public void setDuration( String p_duration ) throws ServerException
	{
		duration = p_duration;
	}

	public void setDescription( String p_description ) throws ServerException
	{
		description = p_description;
	}

	public void setAttendee( String p_attendee ) throws ServerException
	{
		attendee = p_attendee;
	}

	public void setSummary( String p_summary ) throws ServerException
	{
		summary = p_summary;
	}

	public void setTrigger( String p_trigger ) throws ServerException
	{
		trigger = p_trigger;
	}

	public void setRepeat( int p_repeat ) throws ServerException
	{
		repeat = p_repeat;
	}

	public int getAction(){ return action; }
	public String getAttachment(){ return attachment; }
	public String getFormatType(){ return formatType; }
	public String getDuration(){ return duration; }
	public String getDescription(){ return description; }
	public String getAttendee(){ return attendee; }
	public String getSummary(){ return summary; }
	public String getTrigger(){ return trigger; }
	public int getRepeat(){ return repeat; }

	/**
	 * Reads each property from the child path p_path plus the element name, and converts REPEAT
	 * from text with readInt. The format type comes from the FMTTYPE attribute of the ATTACH node.
	 */
	public void parseFrom( XmlNavigator p_xml, String p_path ) throws ServerException
	{
		IcalReader reader = new IcalReader();

		// The action text is read first but applied only after the other fields have been set.
		String actionText = reader.read( p_xml, p_path, "/ACTION" );
		
		setDuration( reader.read( p_xml, p_path, "/DURATION" ));
		setDescription( reader.read( p_xml, p_path, "/DESCRIPTION" ));
		setAttendee( reader.read( p_xml, p_path, "/ATTENDEE" ));
		setSummary( reader.read( p_xml, p_path, "/SUMMARY" ));
		setTrigger( reader.read( p_xml, p_path, "/TRIGGER" ));
		setAttachment( reader.read( p_xml, p_path, "/ATTACH" ));
		setRepeat(reader.readInt( reader.read( p_xml, p_path, "/REPEAT" )));
		
		// The comparison is exact and case-sensitive. For example, "audio" or an empty ACTION
		// falls through to code 0, which disables the alarm.
		if( actionText.equals("AUDIO") )
			setAction(1);
		else if( actionText.equals("DISPLAY") )
			setAction(2);
		else if( actionText.equals("EMAIL") )
			setAction(3);
		else
			setAction(0);
		
		String attachmentPath = p_path + "/ATTACH";
		
		try
		{
			// getAttribute reads from the node that select has just chosen. A ServerException here
			// is swallowed, so a missing ATTACH node does not abort the parse, and formatType
			// keeps whatever value it had before.
			p_xml.select(attachmentPath);
			setFormatType( p_xml.getAttribute("FMTTYPE") );
		}
		catch(ServerException e)
		{
			// no attachment info available
		}
	}

	/**
	 * Validates the fields before writing anything, then emits properties in a fixed order: BEGIN,
	 * TRIGGER, DURATION, REPEAT, then ACTION and its action-specific fields, then END.
	 */
	public String buildComponent()
	{
		IcalBuffer buffer = new IcalBuffer();
		
		// Returns before any validation, so an alarm with no action needs no trigger.
		if( getAction() == 0 )
			return "";
		
		if( trigger.length() == 0 )
			throw new ServerException(702, "A Trigger is required for each alarm." );
		
		// Duration and repeat must be set together. For example, duration "PT5M" with repeat 0
		// throws 703, and so does an empty duration with repeat 2.
		if( duration.length() > 0 && repeat == 0 )
			throw new ServerException(703, "Alarm Duration and Repeat must both have a value, or both be 0." );

		if( duration.length() == 0 && repeat > 0 )
			throw new ServerException(703, "Alarm Duration and Repeat must both have a value, or both be 0." );
		
		String formatPrm = "";
		
		// The value is trimmed. For example, " audio/basic " becomes the parameter
		// "FMTTYPE=audio/basic".
		if( getFormatType().length() > 0 )
			formatPrm = "FMTTYPE="+getFormatType().trim();
		
		IcalWriter.writeProperty( buffer, "BEGIN", "VALARM" );
		IcalWriter.writeProperty( buffer, "TRIGGER", getTrigger() );
		IcalWriter.writeProperty( buffer, "DURATION", getDuration() );
		IcalWriter.writeIntProperty( buffer, "REPEAT", getRepeat() );
		
		// Audio writes ATTACH, display writes DESCRIPTION, and email writes SUMMARY,
		// DESCRIPTION, ATTENDEE and ATTACH. Audio and email pass the FMTTYPE parameter with
		// the attachment.
		switch( getAction())
		{
			case 1:	// audio
				IcalWriter.writeProperty( buffer, "ACTION", "AUDIO" );
				IcalWriter.writePropertyWithParam( buffer, "ATTACH", getAttachment(), formatPrm );
				break;

			case 2:	// display
				IcalWriter.writeProperty( buffer, "ACTION", "DISPLAY" );
				IcalWriter.writeProperty( buffer, "DESCRIPTION", getDescription() );
				break;

			case 3:	// email
				IcalWriter.writeProperty( buffer, "ACTION", "EMAIL" );
				IcalWriter.writeProperty( buffer, "SUMMARY", getSummary() );
				IcalWriter.writeProperty( buffer, "DESCRIPTION", getDescription() );
				IcalWriter.writeProperty( buffer, "ATTENDEE", getAttendee() );
				IcalWriter.writePropertyWithParam( buffer, "ATTACH", getAttachment(), formatPrm );
				break;
			
			default:
				// Only codes 1 to 3 reach the switch, because setAction rejects other values and
				// code 0 returned earlier.
				throw new ServerException(222, "Invalid action encountered when building an alarm." );
		
		}
		
		IcalWriter.writeProperty( buffer, "END", "VALARM" );
		
		return buffer.toText();
	}
	
	/**
	 * Object.clone copies the fields shallowly; the String fields are immutable, so the copy
	 * cannot change the original's values.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		return super.clone();
	}
		
	/**
	 * A null argument gives null. A non-null argument that is not an Alarm gives a cleared Alarm
	 * rather than an error.
	 */
	public static Alarm copyOf( Object alm )
	{
		if( alm == null )
			return null;
		
		Alarm copy = new Alarm();
		
		// Copies the fields directly, bypassing the setters and their checks. The values came from
		// another Alarm, so they already passed them.
		if( alm instanceof Alarm )
		{
			Alarm source = (Alarm) alm;
			
			copy.attachment = source.attachment;
			copy.formatType = source.formatType;
			copy.duration = source.duration;
			copy.description = source.description;
			copy.attendee = source.attendee;
			copy.summary = source.summary;
			copy.trigger = source.trigger;
			copy.action = source.action;
			copy.repeat = source.repeat;
		}
				
		return copy;
	}
	
	/**
	 * A null on either side stands for new Alarm(), so areEqual(null, new Alarm()) is true. A
	 * non-null argument that is not an Alarm throws ClassCastException. The comparison is
	 * symmetric, so the argument order does not matter.
	 */
	public static boolean areEqual( Object alm2, Object alm1 )
	{
		Alarm alr1 = alm1 == null ? new Alarm() : (Alarm) alm1;
		Alarm alr2 = alm2 == null ? new Alarm() : (Alarm) alm2;
		
		return
			alr1.attachment.equals( alr2.attachment ) &&
			alr1.formatType.equals( alr2.formatType ) &&
			alr1.duration.equals( alr2.duration ) &&
			alr1.description.equals( alr2.description ) &&
			alr1.attendee.equals( alr2.attendee ) &&
			alr1.summary.equals( alr2.summary ) &&
			alr1.trigger.equals( alr2.trigger ) &&
			alr1.action == alr2.action &&
			alr1.repeat == alr2.repeat;
	}

}

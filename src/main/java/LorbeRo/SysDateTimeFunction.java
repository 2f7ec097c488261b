package LorbeRo;

public class SysDateTimeFunction extends FunctionBase implements Describable {
  public SysDateTimeFunction()
  {
  }

  @Override
  public String getDescription()
  {
    // Supplies the descriptive markup; evaluate gives the value.
    return "<rsb:info title='SYSDATETIME()' desc='Returns the current time stamp as a datetime value of the database system. It is equal to GETDATE and CURRENT_TIMESTAMP.'><ns prefix=SqlDate         name=http://www.formatter-vendor.example/formatters/string /><output desc='Returns the current time stamp of the database system.' xs:type='datetime'/></rsb:info>";
  }

  @Override
  public String evaluate(String[] args) throws RsbException
  {
    // Takes no arguments; the current time stamp in the form DATETIMEFROMPARTS gives.
    if (args.length > 0)
      throw ErrorMessages.createException(StringUtils.getName(this), "This function takes no parameters.");
    return DateFormatter.now().format("yyyy-MM-dd HH:mm:ss.fff");
  }
}

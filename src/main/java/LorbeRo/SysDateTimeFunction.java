package LorbeRo;

public class SysDateTimeFunction extends FunctionBase implements SqlFunction {
  public SysDateTimeFunction()
  {
  }

  @Override
  public String getDescription()
  {
    // Supplies descriptive markup only; this class defines no evaluation of its own.
    return "<rsb:info title='SYSDATETIME()' desc='Returns the current time stamp as a datetime value of the database system. It is equal to GETDATE and CURRENT_TIMESTAMP.'><ns prefix=SqlDate         name=http://www.formatter-vendor.example/formatters/string /><output desc='Returns the current time stamp of the database system.' xs:type='datetime'/></rsb:info>";
  }
}

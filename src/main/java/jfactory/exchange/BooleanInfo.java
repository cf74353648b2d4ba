package jfactory.exchange;

/**
 * get and set a boolean value
 */
public class BooleanInfo 
   extends InfoAccessor
{

	/**
	 * Null means no value was set; getValue reports that as false, while getValueObject returns
	 * the null.
	 */
	public Boolean value;

	/**
	 * @param inValue
	 * assign the passed value to the instance variable value
	 */
	public void setValue(boolean inValue)
	{
		value=new Boolean(inValue);
	}
	/**
	 * @return
	 * get the actual value from the instance variable value
	 */
	public boolean getValue()
	{
		if(value==null)
		{
			return false;
		}
		else
		{
			return value.booleanValue();
		}
	}
	/**
	 * @param inValue
	 * assign the passed value to the instance variable value
	 */
	public void setValueObject(Boolean inValue)
	{
		value=inValue;
	}
	/**
	 * @return
	 * get the actual value from the instance variable value
	 */
	public Boolean getValueObject()
	{
		return value;
	}
}

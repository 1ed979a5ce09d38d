package solsario.adm.framework;

/**
 * Element containing generic object
 */
public class FMLElement {
	private String _tag = null;
	public String getTag() {
		return _tag;
	}
	
	private Object _value = null;
	public Object getValue() {
		return _value;
	}
	
/**
 * FMLElement constructor.
 */
public FMLElement(String tag, Object value) {
	super();
	_tag = tag;
	_value = value;
}

/**
 * A default String representation of this class.
 * @return java.lang.String
 */
public String toString() {
	return _value.toString();
}
}

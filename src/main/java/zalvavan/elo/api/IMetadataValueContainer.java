package zalvavan.elo.api;

/**
 * Holds the value of one metadata key.
 */
public interface IMetadataValueContainer {

	public Object getValue();

	public void setValue(Object value);

}

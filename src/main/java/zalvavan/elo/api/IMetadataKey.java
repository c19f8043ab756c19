/*
 * A metadata key: its string id and whether its value is tokenized.
 */
package zalvavan.elo.api;

import zalvavan.elo.api.metadata.MetadataTokenization;

public interface IMetadataKey {

	public String getId();

	public MetadataTokenization getMetadataTokenization();

}

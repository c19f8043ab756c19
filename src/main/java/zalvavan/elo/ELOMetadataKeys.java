package zalvavan.elo;

import zalvavan.elo.api.IMetadataKey;
import zalvavan.elo.api.metadata.MetadataTokenization;

/**
 * The metadata keys of an ELO. Each id is the lower-case name, so the key URI has the id "uri".
 */
public enum ELOMetadataKeys implements IMetadataKey {
	/**
	 * Order matters: tests fill metadata by ordinal from arrays in this order, so reordering
	 * constants shifts their values.
	 */
	URI(MetadataTokenization.UNTOKENIZED),
	TYPE(MetadataTokenization.TOKENIZED),
	VERSION(MetadataTokenization.UNTOKENIZED),
	TITLE(MetadataTokenization.TOKENIZED),
	AUTHOR(MetadataTokenization.TOKENIZED),
	SUBJECT(MetadataTokenization.TOKENIZED),
	GRADELEVEL(MetadataTokenization.UNTOKENIZED),
	FAMILYTAG(MetadataTokenization.UNTOKENIZED),
	ISCURRENT(MetadataTokenization.UNTOKENIZED);

	private final MetadataTokenization tokenization;

	private ELOMetadataKeys(MetadataTokenization tokenization) {
		this.tokenization = tokenization;
	}

	public IMetadataKey getKey() {
		// Each constant is its own key.
		return this;
	}

	public String getId() {
		// These ids are the repository property names, e.g. GRADELEVEL gives "gradelevel".
		return name().toLowerCase();
	}

	public MetadataTokenization getMetadataTokenization() {
		return tokenization;
	}
}

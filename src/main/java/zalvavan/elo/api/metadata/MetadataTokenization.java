package zalvavan.elo.api.metadata;

/**
 * Whether a metadata value is split into words when it is indexed, or kept as one exact term.
 */
public enum MetadataTokenization {
	TOKENIZED, UNTOKENIZED
}

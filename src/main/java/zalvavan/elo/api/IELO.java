package zalvavan.elo.api;

import java.net.URI;

/**
 * An ELO: its URI and its metadata.
 */
public interface IELO<K extends IMetadataKey> {

	public URI getUri();

	public IMetadata<K> getMetadata();

}

/*
 * Pairs an ELO's URI with its metadata. Both are set once in the constructor and are returned as
 * the same objects, so changes made to the metadata show through.
 */
package zalvavan.elo;

import java.net.URI;

import zalvavan.elo.api.IELO;
import zalvavan.elo.api.IMetadata;
import zalvavan.elo.api.IMetadataKey;

public class BasicELO implements IELO<IMetadataKey> {

	private final URI uri;
	private final IMetadata<IMetadataKey> metadata;

	public BasicELO(URI uri, IMetadata<IMetadataKey> metadata) {
		this.uri = uri;
		this.metadata = metadata;
	}

	public URI getUri() {
		return uri;
	}

	public IMetadata<IMetadataKey> getMetadata() {
		return metadata;
	}
}

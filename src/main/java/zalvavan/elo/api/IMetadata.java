/*
 * An ELO's metadata: its set of keys and one value container per key.
 */
package zalvavan.elo.api;

import java.util.Set;

public interface IMetadata<K extends IMetadataKey> {

	public Set<K> getAllMetadataKeys();

	public IMetadataValueContainer getMetadataValueContainer(K key);

}

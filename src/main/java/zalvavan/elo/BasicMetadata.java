package zalvavan.elo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import zalvavan.elo.api.IMetadata;
import zalvavan.elo.api.IMetadataKey;
import zalvavan.elo.api.IMetadataValueContainer;

/**
 * Metadata kept in the order its keys were first asked for. A key's container is created empty
 * the first time it is asked for.
 */
public class BasicMetadata implements IMetadata<IMetadataKey> {

	private final Map<IMetadataKey, IMetadataValueContainer> containers = new LinkedHashMap<IMetadataKey, IMetadataValueContainer>();

	public Set<IMetadataKey> getAllMetadataKeys() {
		// A live view of the map's keys, not a copy, so it grows as new keys are asked for.
		return containers.keySet();
	}

	/**
	 * Never returns null. An unknown key gets a new empty container, so merely reading a key adds
	 * it to getAllMetadataKeys.
	 */
	public IMetadataValueContainer getMetadataValueContainer(IMetadataKey key) {
		IMetadataValueContainer container = containers.get(key);
		if (container == null) {
			container = new ValueContainer();
			containers.put(key, container);
		}
		return container;
	}

	private static class ValueContainer implements IMetadataValueContainer {
		private Object value;

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}
	}
}

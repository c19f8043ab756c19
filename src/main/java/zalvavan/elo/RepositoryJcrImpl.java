package zalvavan.elo;

import java.net.URI;

import javax.jcr.Node;
import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.apache.jackrabbit.core.TransientRepository;
import org.apache.jackrabbit.core.config.RepositoryConfig;

import zalvavan.elo.api.IELO;
import zalvavan.elo.api.IMetadata;
import zalvavan.elo.api.IMetadataKey;

/**
 * Reads ELOs from an embedded Jackrabbit repository. An ELO lies at /elos/<uri> as a
 * mix:versionable node with one string property per metadata key id, and each check-in is a
 * version. Every instance shares one repository, configured by repository.xml on the classpath,
 * with its home in the system property org.apache.jackrabbit.repository.home (default
 * "repository"). It starts on the first login and stops when its last session is logged out.
 */
public class RepositoryJcrImpl {
	private static final String ELOSNODE = "elos";
	/**
	 * Static, so all instances share one repository; getRepository creates it lazily under the
	 * class lock.
	 */
	private static Repository repository = null;
	/**
	 * Each instance has its own session, opened on the first lookup and kept until closeSession.
	 */
	private Session session = null;

	private static synchronized Repository getRepository() throws RepositoryException {
		if (repository == null) {
			String home = System.getProperty("org.apache.jackrabbit.repository.home", "repository");
			// Created only once, so a later change to the home property has no effect.
			repository = new TransientRepository(RepositoryConfig.create(RepositoryJcrImpl.class.getResourceAsStream("/repository.xml"), home));
		}
		return repository;
	}

	/**
	 * Logs in without credentials, which is enough to read. The caller logs the session out.
	 */
	public Session getNewSession() throws RepositoryException {
		return getRepository().login();
	}

	private Node getEloNode(URI uri) throws RepositoryException {
		if (session == null)
			session = getNewSession();
		// The URI text is used as a relative path under /elos. A missing node throws a
		// RepositoryException, which callers turn into null.
		return session.getRootNode().getNode(ELOSNODE).getNode(uri.toString());
	}

	/**
	 * Returns the ELO as it was at the given version, or null on a repository error.
	 */
	public IELO<IMetadataKey> retrieveVersion(URI uri, String version) {
		try {
			// The frozen node holds the properties as they were at that check-in. An unknown
			// version name throws.
			Node frozenNode = getEloNode(uri).getVersionHistory().getVersion(version).getFrozenNode();
			IMetadata<IMetadataKey> metadata = new BasicMetadata();
			for (ELOMetadataKeys key : ELOMetadataKeys.values()) {
				if (frozenNode.hasProperty(key.getId()))
					metadata.getMetadataValueContainer(key.getKey()).setValue(frozenNode.getProperty(key.getId()).getString());
			}
			// URI and VERSION are set last from the arguments, overwriting any stored property of
			// the same id. Keys found in the node therefore come first in key order.
			metadata.getMetadataValueContainer(ELOMetadataKeys.URI.getKey()).setValue(uri.toString());
			metadata.getMetadataValueContainer(ELOMetadataKeys.VERSION.getKey()).setValue(version);
			return new BasicELO(uri, metadata);
		} catch (RepositoryException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the name of the ELO's base version, its latest check-in, or null on a repository
	 * error.
	 */
	public String getELOsLatestVersion(URI uri) {
		try {
			// For example 1.1 after two check-ins.
			return getEloNode(uri).getBaseVersion().getName();
		} catch (RepositoryException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void closeSession() {
		// Does nothing when no session is open. The next lookup opens a new session.
		if (session != null) {
			session.logout();
			session = null;
		}
	}
}

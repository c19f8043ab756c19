package zalvavan.api.search;

import java.io.Serializable;
import java.net.URI;

/**
 * One hit of a search: the found ELO's URI, version and type, and how relevant it is.
 */
public interface ISearchResult extends Serializable {

	public URI getUri();

	/**
	 * Name of the found version, such as 1.0 or 1.1 in the tests.
	 */
	public String getVersion();

	public String getType();

	public double getRelevance();

}

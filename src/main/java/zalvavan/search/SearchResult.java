/*
 * Holds one search hit as an immutable value: the constructor sets the URI, version, type and
 * relevance once, and the getters return them unchanged.
 */
package zalvavan.search;

import java.net.URI;

import zalvavan.api.search.ISearchResult;

public class SearchResult implements ISearchResult {

	private static final long serialVersionUID = -4682993580882632600L;
	private final URI uri;
	private final String version;
	private final String type;
	private final double relevance;

	/**
	 * Arguments are not checked, so a null is stored as given and later printed as "null" by
	 * toString.
	 */
	public SearchResult(final URI uri, final String version, final String type, final double relevance) {
		this.uri = uri;
		this.version = version;
		this.type = type;
		this.relevance = relevance;
	}

	/**
	 * For example, version "2", type "text" and relevance 1.0 give "{uri=…, version=2, type=text,
	 * relevance=1.0}".
	 */
	public String toString() {
		return new StringBuilder().append("{uri=").append(this.getUri()).append(", version=").append(this.getVersion())
				.append(", type=").append(this.getType()).append(", relevance=").append(this.getRelevance()).append("}")
				.toString();
	}

	@Override
	public URI getUri() {
		return this.uri;
	}

	@Override
	public String getVersion() {
		return this.version;
	}

	@Override
	public String getType() {
		return this.type;
	}

	@Override
	public double getRelevance() {
		return this.relevance;
	}

}

package zalvavan.api.search;

/**
 * A query that a search engine runs.
 */
public interface IQuery {

}

package zalvavan.search;

import zalvavan.api.search.IQuery;

/**
 * Wraps a raw query string. toString returns it unchanged, so the object can stand in wherever the
 * string is expected.
 */
public class LuceneQuery implements IQuery {
	
	private String queryStr;
	
	/**
	 * Constructs a new Query object
	 * 
	 * @param queryStr The string of this query
	 */
	
	public LuceneQuery(String queryStr)
	{
		this.queryStr=queryStr;
	}
	
	/**
	 * Sets the query string of this object
	 * 
	 * @param queryStr The new query string
	 */
	
	public void setQuery(String queryStr)
	{
		this.queryStr=queryStr;
	}
	
	/**
	 * Retrieves the query string of this object
	 * 
	 * @return the query string
	 */
	
	public String getQuery()
	{
		return this.queryStr;
	}
	
	/**
	 * Returns the string representation of this object, which is the query string
	 * 
	 * 
	 * @return string representation 
	 */
	
	public String toString()
	{
		return this.queryStr;
	}

}

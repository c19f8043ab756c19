package zalvavan.search;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;

import zalvavan.api.IExtensionManager;
import zalvavan.api.search.ISearchResult;
import zalvavan.elo.ExtensionManager;
import zalvavan.elo.RepositoryJcrImpl;

/**
 * The searcher is static, so every instance shares it. Each constructor closes and replaces it,
 * and all engines then search the index opened last, as it was at opening time.
 */
public class SearchEngine
{
	/**
	 * Fields in this list go through QueryParser. Every other field is matched as one exact term.
	 */
	private enum Tokenized {TYPE, TITLE, AUTHOR, SUBJECT, DATE, contents}
	private static String DEFAULT_FIELD = "contents";

	private RepositoryJcrImpl repositoryJcrImpl;
	private String indexPath = null;
	private static Searcher indexSearcher = null;
	private QueryParser queryParser = null;
	private Analyzer analyzer = null;
	
	private IExtensionManager extensionManager = new ExtensionManager();

	/**
	 * Constructor which also opens Index
	 * 
	 * @param path
	 * @throws CorruptIndexException
	 * @throws IOException
	 */
	public SearchEngine(String path) throws CorruptIndexException, IOException
	{
		repositoryJcrImpl = new RepositoryJcrImpl();
		indexPath = path;
		if (indexSearcher != null) indexSearcher.close();
		indexSearcher = new IndexSearcher(indexPath);
		analyzer = new StandardAnalyzer();
	}
	
	public List<ISearchResult> search(String queryStr) {
		return internalSearch(queryStr, false);
		}
	
	public List<ISearchResult> searchLatest(String queryStr) {
		return internalSearch(queryStr, true);
	}

	
	private List<ISearchResult> internalSearch(String queryStr, boolean searchLatestOnly) {
		List<ISearchResult> eloResults = new ArrayList<ISearchResult>();
		
		boolean fieldIsTokenized = false;
				
		try
		{

			String field = takeFirstField(queryStr);
			
			for(Tokenized token : Tokenized.values()) {
				if(token.name().equals(field)) {
					fieldIsTokenized = true;
					break;
				}
			}
			
			TopDocs results = null;

			// if the first field is tokenized, the tokenized search method is used
			if(fieldIsTokenized) results = searchTokenized(queryStr);
			// else the query string is passed on to untokenized search method
			else {
				// An untokenized field is looked up by exact term, everything after the first
				// colon. For example, "URI:http://a/b" looks for the term http://a/b in URI.
				String[] parts = queryStr.split(":", 2);
				
				results = searchUntokenized(parts[0], parts[1]);
			}
			
			// if the search failed, the empty result list is returned
			if(results == null) return eloResults;
			// else, the search results are returned

			System.out.println("Results found: " + results.totalHits);

			System.out.format("%1$-25s, %2$-5s, %3$-20s", "URI OF ELO", "VER.", field);
			System.out.println();
			System.out.println("*******************************************************");

			// all hits are looped through
			for (ScoreDoc hit : results.scoreDocs) 
			{
				Document doc = indexSearcher.doc(hit.doc);
				
				
				System.out.println(doc);

				System.out.format("%1$-25s, %2$-5s, %3$-10s", doc.get("URI"), doc.get("VERSION"), doc.get(field));
				System.out.println();
				
				if(searchLatestOnly) {
					// the version is checked and only added to results if it's the latest version.
					String latestVersion = repositoryJcrImpl.getELOsLatestVersion(new URI(doc.get("URI")));
					
					// Makes one repository lookup per hit. A hit is kept only when its VERSION
					// equals the latest version.
					if(doc.get("VERSION").equals(latestVersion)) {
						eloResults.add(new SearchResult(new URI(doc.get("URI")), doc.get("VERSION"), doc.get("TYPE"), 1.0));
					}
				} else {
					// Relevance is always 1.0 here rather than the hit score.
					eloResults.add(new SearchResult(new URI(doc.get("URI")), doc.get("VERSION"), doc.get("TYPE"), 1.0));					
				}
			}
		}

		catch (ParseException e)
		{
			e.printStackTrace();
		}
		catch (CorruptIndexException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		return eloResults;
	}
	
	private TopDocs searchTokenized(String queryString) throws ParseException, IOException {
		
		QueryParser queryParser = new QueryParser(DEFAULT_FIELD, analyzer);
		Query query = queryParser.parse(queryString);
		try {
			// Asking for maxDoc hits returns every match. An IllegalArgumentException yields null,
			// which internalSearch turns into an empty list.
			return indexSearcher.search(query, indexSearcher.maxDoc());
		}
		catch(IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	private TopDocs searchUntokenized(String field, String queryString) throws ParseException, IOException {
		Term term = new  Term(field, queryString);
		Query query = new TermQuery(term);
		try {
			return indexSearcher.search(query, indexSearcher.maxDoc());
		}
		catch(IllegalArgumentException e) {
			return null;
		}
	}
	
	/**
	 * Returns the text before the first colon, or "contents" if there is no colon. For example,
	 * "TITLE:water" gives "TITLE" and "water" gives "contents".
	 */
	private static String takeFirstField(String str) {
		String[] field = str.split(":");
		if(field.length < 2) return DEFAULT_FIELD;
		else return field[0];
	}

	/* Holds the URI and version of a found ELO.
	 *
	 */
	private class SearchedElo
	{
		private String uri = null;
		private String version = null;

		/**
		 * Get ELO URI
		 * 
		 * @return ELO URI
		 */
		public String getUri()
		{
			return uri;
		}
		
		/**
		 * Set ELO URI
		 * 
		 * @param uri
		 */
		public void setUri(String uri)
		{
			this.uri = uri;
		}
		
		/**
		 * Get ELO version
		 * 
		 * @return ELO's version
		 */
		public String getVersion()
		{
			return version;
		}
		
		/**
		 * Set ELO version
		 * 
		 * @param version
		 */
		public void setVersion(String version)
		{
			this.version = version;
		}
	}
}

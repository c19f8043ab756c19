package zalvavan.search;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.version.Version;
import javax.jcr.version.VersionHistory;
import javax.jcr.version.VersionIterator;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;

import zalvavan.elo.ELOMetadataKeys;
import zalvavan.elo.RepositoryJcrImpl;
import zalvavan.elo.api.IELO;
import zalvavan.elo.api.IMetadata;
import zalvavan.elo.api.IMetadataKey;
import zalvavan.elo.api.metadata.MetadataTokenization;

/**
 * Keeps a Lucene index of ELO metadata in indexDir. Each add, update and delete opens its own
 * writer and closes it again, even when the change fails, so every change is committed before the
 * call returns.
 */
public class EloIndexer {
	private String ELOSNODE = "elos";
	private String indexDir;
	private IndexWriter indexWriter = null;
	private String zalvavanServerURL;
	private RepositoryJcrImpl repository = null;
	private Session session;

	public EloIndexer(RepositoryJcrImpl repository, String indexDir) throws IOException {
		this.repository = repository;
		this.indexDir = indexDir;
        
	}

	/**
	 * Appends a document without removing any existing one for the same URI, so adding an ELO
	 * twice leaves two documents.
	 */
	public void addEloToIndex(IELO eloToAdd) throws IOException{
		Document doc = documentifyElo(eloToAdd);
		IndexWriter indexWriter = getIndexWriter();
		try {
			indexWriter.addDocument(doc);
			indexWriter.optimize();
		} finally {
			indexWriter.close();
		}

	}


	/**
	 * Replaces every document whose URI term equals the ELO's URI. The term matches only when the
	 * URI key is untokenized, so that the field holds the URI as one term.
	 */
	public void updateEloInIndex(IELO eloToUpdate) throws IOException{
		Document doc = documentifyElo(eloToUpdate);
		IndexWriter indexWriter = getIndexWriter();
		Term idTerm = new Term("URI", eloToUpdate.getUri().toString());
		try {
			indexWriter.updateDocument(idTerm, doc);
			indexWriter.optimize();
		} finally {
			indexWriter.close();
		}
	}

	/**
	 * Removes every document carrying this URI. After a rebuild, that means all indexed versions
	 * of the ELO.
	 */
	public void deleteEloFromIndex(String uri) throws IOException{

		IndexWriter indexWriter = getIndexWriter();
		Term idTerm = new Term("URI", uri);
		try {
			indexWriter.deleteDocuments(idTerm);
			indexWriter.optimize();
		} finally {
			indexWriter.close();
		}
	}

	/**
	 * The create flag discards any existing index at indexDir. The writer is closed again at once.
	 */
	public void recreateIndex() throws IOException{
		indexWriter = new IndexWriter(indexDir , new StandardAnalyzer(), true, IndexWriter.MaxFieldLength.LIMITED);
		indexWriter.close();
	}

	/**
	 * Field names are the upper-cased key ids, so a key with id "uri" becomes the "URI" field used
	 * by update, delete and search. Every value is also appended to "contents", followed by a
	 * space, and that field is the default search field.
	 */
	private Document documentifyElo(IELO elo) {
		Document doc = new Document();
		IMetadata metadata = elo.getMetadata();
		Set<IMetadataKey> metadataKeys = metadata.getAllMetadataKeys();
		Field curField = null;
		String curKeyId = null;
		String curKeyValue = null;
		Field.Index curKeyTokenization = null;
		StringBuilder contentsBuilder = new StringBuilder();

		for (IMetadataKey curMetadataKey : metadataKeys) {
			curKeyId = curMetadataKey.getId().toUpperCase();
			// Only TOKENIZED keys are analyzed. Any other key is indexed as one exact term and is
			// found only by its whole value.
			curKeyTokenization = (curMetadataKey.getMetadataTokenization() == MetadataTokenization.TOKENIZED)? Field.Index.ANALYZED : Field.Index.NOT_ANALYZED;
			curKeyValue = metadata.getMetadataValueContainer(curMetadataKey).getValue().toString();
			curField = new Field(curKeyId, curKeyValue, Field.Store.YES, curKeyTokenization);
			doc.add(curField);
			contentsBuilder.append(curKeyValue).append(" ");
		}

		doc.add(new Field("contents", contentsBuilder.toString(), Field.Store.YES, Field.Index.ANALYZED));

		return doc;
	}

	//Builds the index from all ELOs stored in the repository
	public void buildIndex(String user, String password){
		Map<String, List<String>> elosToIndex = retrieveAllElos(user, password);
		if(elosToIndex !=null){
			rebuildIndexes(elosToIndex);
		}
	}

	/**
	 * Replaces the writer field on each call and creates the index if it does not exist yet.
	 * Lucene allows only one open writer per directory, so the previous writer must already be
	 * closed.
	 */
	private IndexWriter getIndexWriter() throws IOException{
		indexWriter  = new IndexWriter(indexDir, new StandardAnalyzer(), IndexWriter.MaxFieldLength.LIMITED);
		return indexWriter;
	}

	/**
	 * Expects the writer field to be open. A missing metadata value or a non-String value throws,
	 * is caught, and only this version is left out of the index.
	 */
	private void indexMetadata(IMetadata metadata, String version ){
		try{

			Document doc =  new Document();

			//get all elo attributes as field in doc
			doc.add(new Field("URI", metadata.getMetadataValueContainer(ELOMetadataKeys.URI.getKey()).getValue().toString(), Field.Store.YES, Field.Index.NOT_ANALYZED));
			doc.add(new Field("TYPE", (String) metadata.getMetadataValueContainer(ELOMetadataKeys.TYPE.getKey()).getValue(), Field.Store.YES, Field.Index.ANALYZED));
			doc.add(new Field("VERSION", (String) metadata.getMetadataValueContainer(ELOMetadataKeys.VERSION.getKey()).getValue(), Field.Store.YES, Field.Index.NOT_ANALYZED));
			doc.add(new Field("TITLE", (String) metadata.getMetadataValueContainer(ELOMetadataKeys.TITLE.getKey()).getValue(), Field.Store.YES, Field.Index.ANALYZED));
			doc.add(new Field("AUTHOR", (String) metadata.getMetadataValueContainer(ELOMetadataKeys.AUTHOR.getKey()).getValue(), Field.Store.YES, Field.Index.ANALYZED));
			doc.add(new Field("SUBJECT",(String) metadata.getMetadataValueContainer(ELOMetadataKeys.SUBJECT.getKey()).getValue(), Field.Store.YES, Field.Index.ANALYZED));
			doc.add(new Field("GRADELEVEL", (String) metadata.getMetadataValueContainer(ELOMetadataKeys.GRADELEVEL.getKey()).getValue(), Field.Store.YES, Field.Index.NOT_ANALYZED));
			doc.add(new Field("FAMILYTAG", (String) metadata.getMetadataValueContainer(ELOMetadataKeys.FAMILYTAG.getKey()).getValue(), Field.Store.YES, Field.Index.NOT_ANALYZED));
			doc.add(new Field("ISCURRENT", (String) metadata.getMetadataValueContainer(ELOMetadataKeys.ISCURRENT.getKey()).getValue(), Field.Store.YES, Field.Index.NOT_ANALYZED));

			//get some elo attributes into contents string
			String contents =  metadata.getMetadataValueContainer(ELOMetadataKeys.TYPE.getKey()).getValue().toString()
			+ " "
			+ metadata.getMetadataValueContainer(ELOMetadataKeys.VERSION.getKey()).getValue().toString()
			+ " "
			+ metadata.getMetadataValueContainer(ELOMetadataKeys.TITLE.getKey()).getValue().toString()
			+ " "
			+ metadata.getMetadataValueContainer(ELOMetadataKeys.AUTHOR.getKey()).getValue().toString()
			+ " "
			+ metadata.getMetadataValueContainer(ELOMetadataKeys.SUBJECT.getKey()).getValue().toString()
			+ " "
			+ metadata.getMetadataValueContainer(ELOMetadataKeys.GRADELEVEL.getKey()).getValue().toString()
			+ " "
			+ metadata.getMetadataValueContainer(ELOMetadataKeys.FAMILYTAG.getKey()).getValue().toString()
			+ " "
			+ metadata.getMetadataValueContainer(ELOMetadataKeys.ISCURRENT.getKey()).getValue().toString();

			// Holds the same eight values joined by single spaces in the order above, e.g. "text 2
			// Water cycle ...".
			doc.add(new Field("contents", contents, Field.Store.YES, Field.Index.ANALYZED));

			//add document object to indexWriter
			indexWriter.addDocument(doc);
		} catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Uses the default time zone. For example, 5 March 2009 14:07:09.042 gives
	 * "20090305_14:7:9.42".
	 */
	private String convertDate(Date date){

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		if(day.length()==1)day = "0"+day;
		String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		if(month.length()==1) month = "0"+month;

		String timeStr = String.valueOf(calendar.get(Calendar.YEAR)) + month + day
		+ "_" +String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(calendar.get(Calendar.MINUTE)) + ":" + String.valueOf(calendar.get(Calendar.SECOND))+"." +String.valueOf(calendar.get(Calendar.MILLISECOND)) ;

		return timeStr ;

	}

	/**
	 * Requires a writer opened by getIndexWriter.
	 */
	private void closeIndex() throws CorruptIndexException, IOException{
		indexWriter.optimize();
		indexWriter.close();
	}

	/**
	 * Maps each ELO node name to its version names, keeping repository order. Returns null when
	 * there are no ELOs or no session can be opened, and the entries gathered so far on a later
	 * repository error. An opened session is logged out and cleared in every case.
	 */
	private  Map<String, List<String>> retrieveAllElos(String user, String password) {
		Map<String, List<String>> elosMap = new LinkedHashMap<String, List<String>>();

		try {

			if (session == null)
				session = repository.getNewSession();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {
			Node parentNode = null;
			if (session.getRootNode().hasNode(ELOSNODE)) {

				parentNode = session.getRootNode().getNode(ELOSNODE);

				NodeIterator iterator = parentNode.getNodes();

				// Under JCR, getSize returns -1 when the size is unknown. That case is not treated
				// as empty.
				if (iterator.getSize() == 0) {
					return null;
				}
				Node eloNode = null;

				while (iterator.hasNext()) {
					eloNode = iterator.nextNode();

					// To get all versions of a VersionableNode you can use the
					// version history
					VersionHistory verHistory = eloNode.getVersionHistory();
					// This returns a version iterator
					VersionIterator verIterator = verHistory.getAllVersions();

					// the first version is "jcr:rootVersion" and should be
					// skipped
					verIterator.skip(1);
					List<String> versionsList = new ArrayList<String>();
					while (verIterator.hasNext()) {
						// Next() will return the next version following the
						// rootVersion
						Version version = verIterator.nextVersion();
						// All Nodes at the point of versioning can be accessed
						version.getNodes();

						// Save the name of each version of the ELO
						versionsList.add(version.getName());
					}
					// Map the ELO id to its list of versions
					elosMap.put(eloNode.getName(), versionsList);
				}
				// Return a Map of ELOs
				return elosMap;
			} else
				return null;

		} catch (RepositoryException e) {
			e.printStackTrace();
			return elosMap;
		} finally {
			session.logout(); session = null;
		}
	}


	/**
	 * Needs the writer open in the field, because indexMetadata writes through it. The writer
	 * discards any existing index, then one document is added per stored version. A node name
	 * that is not a valid URI stops the whole rebuild; the writer and session are closed anyway.
	 */
	private void rebuildIndexes(Map<String, List<String>> retrievedMap) {
		RepositoryJcrImpl repositoryJcrImpl = new RepositoryJcrImpl();
		try {
			indexWriter = new IndexWriter(indexDir , new StandardAnalyzer(), true, IndexWriter.MaxFieldLength.LIMITED);

			List<String> versionsList = new ArrayList<String>();

			// Separate ELO_ID and Version_names
			Set<String> uriKeys = retrievedMap.keySet();
			// Iterator to iterate the uriKeys in the map
			Iterator key = uriKeys.iterator();
			while (key.hasNext()) {
				String uriStr = key.next().toString();
				versionsList = retrievedMap.get(uriStr);
				
				for(int i =0; i< versionsList.size();i++)
				{
					IELO<IMetadataKey> retrievedElo = repositoryJcrImpl.retrieveVersion( new URI(uriStr), versionsList.get(i));
					IMetadata<IMetadataKey> metadata = retrievedElo.getMetadata();
					indexMetadata(metadata, versionsList.get(i));
				}
			}
			closeIndex();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} finally {
			try {
				if (indexWriter != null) indexWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			repositoryJcrImpl.closeSession();
		}

	}
}

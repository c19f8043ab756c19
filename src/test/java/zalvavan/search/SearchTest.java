/*
 * Tests indexing and searching against the embedded repository and a fresh index folder for each
 * test. The repository home is set before the first RepositoryJcrImpl is made, because the shared
 * repository reads that property only when it is first created. An anonymous session and an admin
 * session stay open for the whole class, which keeps the repository running between tests. Each
 * test empties the elos node and gets a new EloIndexer on its own folder, and results are compared
 * as "uri version;" strings.
 */
package zalvavan.search;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zalvavan.api.search.ISearchResult;
import zalvavan.elo.BasicELO;
import zalvavan.elo.BasicMetadata;
import zalvavan.elo.ELOMetadataKeys;
import zalvavan.elo.RepositoryJcrImpl;

public class SearchTest {
	private static RepositoryJcrImpl repository;
	private static Session anonymous, admin;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private String indexDir;
	private EloIndexer indexer;

	@BeforeClass
	public static void openRepository() throws Exception {
		System.setProperty("org.apache.jackrabbit.repository.home", "target/test-repository");
		repository = new RepositoryJcrImpl();
		anonymous = repository.getNewSession();
		admin = anonymous.getRepository().login(new SimpleCredentials("admin", "admin".toCharArray()));
	}

	@AfterClass
	public static void closeRepository() {
		admin.logout();
		anonymous.logout();
	}

	@Before
	public void clear() throws Exception {
		if (admin.getRootNode().hasNode("elos"))
			admin.getRootNode().getNode("elos").remove();
		admin.getRootNode().addNode("elos");
		admin.save();
		// TemporaryFolder gives every test its own empty directory, so no index content carries
		// over from one test to the next.
		indexDir = folder.getRoot().getPath();
		indexer = new EloIndexer(repository, indexDir);
	}

	/** Stores an ELO checked in once per title. */
	private static Node store(String name, String... titles) throws Exception {
		Node elo = admin.getRootNode().getNode("elos").addNode(name);
		elo.addMixin("mix:versionable");
		// title is left out because each check-in below sets it, and uri and version come from the
		// node name and the version name.
		String[] ids = {"type", "author", "subject", "gradelevel", "familytag", "iscurrent"};
		String[] values = {"text", "Ann", "science", "7", name + "-family", "true"};
		for (int i = 0; i < ids.length; i++)
			elo.setProperty(ids[i], values[i]);
		admin.save();
		// Each title adds one check-in, so two titles give the versions the tests expect as 1.0
		// and 1.1.
		for (String title : titles) {
			elo.checkout();
			elo.setProperty("title", title);
			admin.save();
			elo.checkin();
		}
		return elo;
	}

	private static BasicELO elo(String uri, String title) throws Exception {
		BasicMetadata metadata = new BasicMetadata();
		// The values follow the enum order, so every ELO built here has version 1.0 and family tag
		// water-cycle.
		String[] values = {uri, "text", "1.0", title, "Ann", "science", "7", "water-cycle", "true"};
		for (ELOMetadataKeys key : ELOMetadataKeys.values())
			metadata.getMetadataValueContainer(key.getKey()).setValue(values[key.ordinal()]);
		return new BasicELO(new URI(uri), metadata);
	}

	private List<ISearchResult> search(String query) throws IOException {
		return new SearchEngine(indexDir).search(query);
	}

	private static String versions(List<ISearchResult> results) {
		StringBuilder versions = new StringBuilder();
		for (ISearchResult result : results)
			versions.append(result.getUri()).append(' ').append(result.getVersion()).append(';');
		return versions.toString();
	}

	@Test
	public void addedEloIsFoundByTitleWordAndWholeFamilyTagOnly() throws Exception {
		indexer.addEloToIndex(elo("water", "Water cycle"));
		assertEquals("water 1.0;", versions(search("TITLE:cycle")));
		// FAMILYTAG is untokenized, so only the whole tag water-cycle matches, and the word water
		// alone finds nothing.
		assertEquals("water 1.0;", versions(search(new LuceneQuery("FAMILYTAG:water-cycle").toString())));
		assertEquals(0, search("FAMILYTAG:water").size());
	}

	@Test
	public void updateReplacesTheDocumentsOfTheUri() throws Exception {
		indexer.addEloToIndex(elo("http://elo/water", "Water cycle"));
		indexer.updateEloInIndex(elo("http://elo/water", "Cloud forms"));
		// After the update the URI has exactly one document, and it carries the new title.
		assertEquals("http://elo/water 1.0;", versions(search("URI:http://elo/water")));
		assertEquals(1, search("TITLE:cloud").size());
		assertEquals(0, search("TITLE:cycle").size());
	}

	@Test
	public void deleteRemovesTheUri() throws Exception {
		indexer.addEloToIndex(elo("water", "Water cycle"));
		indexer.deleteEloFromIndex("water");
		assertEquals(0, search("URI:water").size());
	}

	@Test
	public void recreateEmptiesTheIndexAndReleasesItsLock() throws Exception {
		indexer.addEloToIndex(elo("water", "Water cycle"));
		indexer.recreateIndex();
		assertEquals(0, search("URI:water").size());
		indexer.addEloToIndex(elo("clouds", "Clouds"));
		assertEquals("clouds 1.0;", versions(search("URI:clouds")));
	}

	@Test
	public void buildIndexesEveryStoredVersionAndSearchReturnsThem() throws Exception {
		store("water", "Water cycle", "Water and clouds");
		store("volcano", "Volcano");
		indexer.recreateIndex();
		indexer.buildIndex("admin", "admin");
		// Both versions of water and the one version of volcano are each a separate document, in
		// this order.
		assertEquals("water 1.0;water 1.1;volcano 1.0;", versions(search("ISCURRENT:true")));
		List<ISearchResult> results = search("TITLE:volcano");
		assertEquals("volcano 1.0;", versions(results));
		assertEquals("text", results.get(0).getType());
		assertEquals("water 1.0;water 1.1;", versions(search("FAMILYTAG:water-family")));
		// searchLatest keeps only water's newest version, 1.1.
		assertEquals("water 1.1;", versions(new SearchEngine(indexDir).searchLatest("TITLE:water")));
	}

	@Test
	public void buildIndexLeavesOutAVersionThatLacksAKey() throws Exception {
		Node water = store("water", "Water cycle");
		water.checkout();
		// Version 1.1 lacks subject, and the assertion below expects it to be left out of the
		// index.
		water.getProperty("subject").remove();
		admin.save();
		water.checkin();
		store("volcano", "Volcano");
		indexer.recreateIndex();
		indexer.buildIndex("admin", "admin");
		assertEquals("water 1.0;volcano 1.0;", versions(search("ISCURRENT:true")));
	}

	@Test
	public void buildIndexTwiceGivesTheSameDocuments() throws Exception {
		store("water", "Water cycle");
		// A second build without recreateIndex still gives one document, not two.
		for (int i = 0; i < 2; i++) {
			indexer.buildIndex("admin", "admin");
			assertEquals("water 1.0;", versions(search("ISCURRENT:true")));
		}
	}

	@Test
	public void buildIndexStoppedByANameThatIsNoUriReleasesTheIndex() throws Exception {
		// A name with a space is not a valid URI; after the build stops on it, adding to the index
		// must still work.
		store("water cycle", "Water cycle");
		indexer.buildIndex("admin", "admin");
		indexer.addEloToIndex(elo("clouds", "Clouds"));
		assertEquals("clouds 1.0;", versions(search("ISCURRENT:true")));
	}

	@Test
	public void unparsableQueryGivesNoResults() throws Exception {
		indexer.addEloToIndex(elo("water", "Water cycle"));
		// "TITLE:(" is not valid query syntax; the test expects an empty list, not an exception.
		assertEquals(0, search("TITLE:(").size());
	}
}

/*
 * Runs as a program, not a test. It logs in anonymously through RepositoryJcrImpl only to reach
 * the shared repository, then logs in as admin to write the ELOs. It rebuilds the elos node from
 * scratch and logs both sessions out before any indexing starts. The index lives under
 * target/example-index and is emptied before it is built.
 */
package zalvavan.search;

import java.net.URI;

import javax.jcr.Node;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;

import zalvavan.elo.BasicELO;
import zalvavan.elo.BasicMetadata;
import zalvavan.elo.ELOMetadataKeys;
import zalvavan.elo.RepositoryJcrImpl;

/**
 * Stores three ELOs in the embedded repository, one of them checked in twice, indexes them all,
 * searches the index, and adds one more ELO straight to the index.
 */
public class SearchExample {
	private static final String INDEX = "target/example-index";

	public static void main(String[] args) throws Exception {
		RepositoryJcrImpl repository = new RepositoryJcrImpl();
		// The anonymous session serves only to reach the shared repository object; the admin
		// session below does the writing.
		Session anonymous = repository.getNewSession();
		Session session = anonymous.getRepository().login(new SimpleCredentials("admin", "admin".toCharArray()));
		// Removing any earlier elos node lets each run start again from the same three ELOs.
		if (session.getRootNode().hasNode("elos"))
			session.getRootNode().getNode("elos").remove();
		Node elos = session.getRootNode().addNode("elos");
		Node water = store(elos, "water", "text", "Water cycle", "Ann", "science", "7", "water-cycle", "true");
		store(elos, "volcano", "drawing", "Volcano cross section", "Bob", "geography", "8", "volcano", "true");
		store(elos, "fractions", "quiz", "Fractions", "Cid", "math", "5", "fractions", "true");
		// Checking out, changing the title, saving and checking in gives water a second version;
		// the save must come first, because checkin fails on unsaved changes.
		water.checkout();
		water.setProperty("title", "Water cycle and clouds");
		session.save();
		water.checkin();
		session.logout();
		anonymous.logout();

		EloIndexer indexer = new EloIndexer(repository, INDEX);
		// Emptying the index first keeps documents from earlier runs out of the results.
		indexer.recreateIndex();
		indexer.buildIndex("admin", "admin");
		System.out.println("search: " + new SearchEngine(INDEX).search("TITLE:water"));
		// searchLatest takes the query as the string form of a LuceneQuery.
		System.out.println("searchLatest: " + new SearchEngine(INDEX).searchLatest(new LuceneQuery("TITLE:water").toString()));

		BasicMetadata metadata = new BasicMetadata();
		String[] values = {"notes", "text", "1.0", "Cloud notes", "Dee", "science", "7", "clouds", "true"};
		// The values follow the enum's declaration order, so values[key.ordinal()] fits each key:
		// ordinal 0 is URI ("notes") and ordinal 2 is VERSION ("1.0").
		for (ELOMetadataKeys key : ELOMetadataKeys.values())
			metadata.getMetadataValueContainer(key.getKey()).setValue(values[key.ordinal()]);
		indexer.addEloToIndex(new BasicELO(new URI("notes"), metadata));
		System.out.println("search after add: " + new SearchEngine(INDEX).search("FAMILYTAG:clouds"));
	}

	/**
	 * Sets the seven values in the order of ids, then saves and checks the node in once, so a
	 * first version exists. uri and version are not stored as properties, because retrieveVersion
	 * takes them from the node name and the version name.
	 */
	private static Node store(Node elos, String name, String... values) throws Exception {
		Node elo = elos.addNode(name);
		// The mixin is needed before checkin, which works only on versionable nodes.
		elo.addMixin("mix:versionable");
		String[] ids = {"type", "title", "author", "subject", "gradelevel", "familytag", "iscurrent"};
		for (int i = 0; i < ids.length; i++)
			elo.setProperty(ids[i], values[i]);
		elos.getSession().save();
		elo.checkin();
		return elo;
	}
}

import de.cm.osm2po.primitives.Dictionary;
import de.cm.osm2po.primitives.DiskReader;
import de.cm.osm2po.primitives.OutStreamDisk;
import de.cm.osm2po.primitives.OutStream;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Builds a small Dictionary into a temp file, reopens it and looks up names, an id and a prefix.
 * Run after the build: java -cp target/classes example/DictionaryExample.java
 */
public class DictionaryExample {

	public static void main(String[] args) throws Exception {
		File dir = Files.createTempDirectory("dictionary").toFile();
		File file = new File(dir, "names.dic");

		// create(dir, null) must come before add(), and build() ends adding: a later add() throws
		// IllegalStateException.
		Dictionary dictionary = new Dictionary().create(dir, null);
		dictionary.add(1, "Main Street");
		dictionary.add(2, "Market Square");
		dictionary.add(3, "Harbour Road");
		dictionary.add(4, "Main Street"); // the same name again, after other names
		dictionary.add(2, "Mill Lane"); // id 2 under a second name
		OutStream os = new OutStreamDisk(file);
		dictionary.build(os);
		// The stream is closed before the file is read, so its buffered bytes are in the file.
		os.close();

		DiskReader reader = new DiskReader(file);
		Dictionary lookup = new Dictionary();
		lookup.connect(reader);

		System.out.println("get(\"Main Street\") = " + Arrays.toString(lookup.get("Main Street")));
		System.out.println("get(\"Nowhere\") = " + Arrays.toString(lookup.get("Nowhere")));
		// get(int) gives the positions of the names an id was added under, and fetch turns each
		// position into its entry.
		for (int pos : lookup.get(2)) {
			System.out.println("get(2) -> " + pos + ": " + lookup.fetch(pos).getKey());
		}
		System.out.println("findByStartsWith(\"M\") = " + Arrays.toString(lookup.findByStartsWith("M")));

		reader.close();
		// The reader is closed first, and dir.delete() only succeeds on an empty directory.
		file.delete();
		dir.delete();
	}
}

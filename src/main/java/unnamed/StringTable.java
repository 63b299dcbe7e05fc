/*
 * Reads the UTF-8 resource whole into bytes, decodes it and splits it at each newline into entries
 * kept in order, so get(n) returns the text of line n.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * One language's texts: a UTF-8 resource with one entry a line, so line n is entry n.
 */
public final class StringTable
{
	private final Vector entries = new Vector();

	public StringTable(String resource)
	{
		try {
			InputStream in = getClass().getResourceAsStream(resource);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				bytes.write(b);
			}
			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");
			int start = 0, end;
			while ((end = text.indexOf('\n', start)) != -1) {
				entries.addElement(text.substring(start, end));
				start = end + 1;
			}
			// The text after the last newline becomes the final entry, so a file that ends in a
			// newline gets an empty last entry.
			entries.addElement(text.substring(start));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String get(int index)
	{
		return (String) entries.elementAt(index);
	}
}

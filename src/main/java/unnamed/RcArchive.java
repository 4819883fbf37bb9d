/*
 * Reads entries from a packed resource file, where an entry count leads entries of path, length
 * and bytes, returning the bytes of the first entry whose path matches.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A packed archive: an int entry count, then per entry its path (UTF), an int length and the bytes.
 */
public class RcArchive {
    private DataInputStream in;

    public static RcArchive open(String archivePath) throws IOException {
        InputStream s = RcArchive.class.getResourceAsStream(archivePath);
        if (s == null) throw new IOException("no archive " + archivePath);
        RcArchive a = new RcArchive();
        a.in = new DataInputStream(s);
        return a;
    }

    /**
     * Each call reads on from where the stream stands, so a fresh open is needed to search from
     * the first entry again.
     */
    public byte[] extract(String entryPath) throws IOException {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String name = in.readUTF();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            // Non-matching entries are read in full to reach the next header.
            if (name.equals(entryPath)) return data;
        }
        throw new IOException("no entry " + entryPath);
    }

    public void close() throws IOException {
        in.close();
    }
}

/*
 * Reads a compiled script into string, export, symbol, constant and function tables, either from a
 * plain resource or, when ShapeDrawer.usePacked is set, from an .rc archive. Both loaders parse
 * the same layout and, after a full read, preload a .s resource for every string table entry
 * through SceneManager. createContext hands out Context objects carrying the script's path, mode
 * and version, and can advance the byte cursor that the cursor accessors also move. findFunction
 * and findExport search the loaded tables, so they need a prior successful load.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class Script {

    public String[] stringTable;
    public byte mode;
    public Block[] blocks;
    public String scriptPath;
    private InputStream stream;
    private DataInputStream dataStream;
    /**
     * Held as a byte, so setCursor keeps only the low 8 bits and increments past 127 wrap to -128.
     */
    private byte cursor = 0;
    public Export[] exports;
    public int version;
    public String[] symbols;
    public SaveEntry[] functions;
    public String[] constants;

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cur) {
        cursor = (byte) cur;
    }

    public void decrementCursor() {
        cursor--;
    }

    /**
     * When ShapeDrawer.usePacked is set, the archive loader runs instead and this method does
     * nothing else.
     */
    public void load(String path) {
        if (ShapeDrawer.usePacked) {
            loadPacked(path);
            return;
        }
        System.out.println("[script] " + path);
        scriptPath = path;
        try {
            // Wrapping a null stream does not throw, so a missing resource reaches the null check
            // below and is reported through MainCanvas.showText.
            stream = getClass().getResourceAsStream(path);
            dataStream = new DataInputStream(stream);
            if (stream == null) {
                MainCanvas.showText("脚本" + path + "没有找到");
                return;
            } else {

                // Each table is an int count followed by that many modified UTF-8 strings read
                // with readUTF.
                int stringCount = dataStream.readInt();
                this.stringTable = new String[stringCount];
                int i = 0;
                while (i < stringCount) {
                    this.stringTable[i] = dataStream.readUTF();
                    System.out.println(this.stringTable[i]);
                    i++;
                }
                int exportCount = dataStream.readInt();
                // Blocks and exports share one count, giving one fresh Block per export; each
                // export is a name and an int index.
                this.blocks = new Block[exportCount];
                this.exports = new Export[exportCount];
                int i2 = 0;
                while (i2 < exportCount) {
                    this.blocks[i2] = new Block();
                    this.exports[i2] = new Export(this);
                    this.exports[i2].name = dataStream.readUTF();
                    this.exports[i2].index = dataStream.readInt();
                    i2++;
                }
                this.version = dataStream.readInt();
                int symbolCount = dataStream.readInt();
                this.symbols = new String[symbolCount];
                int i3 = 0;
                while (i3 < symbolCount) {
                    this.symbols[i3] = dataStream.readUTF();
                    i3++;
                }
                int constantCount = dataStream.readInt();
                this.constants = new String[constantCount];
                int i4 = 0;
                while (i4 < constantCount) {
                    this.constants[i4] = dataStream.readUTF();
                    i4++;
                }
                // A function is a name, an int count, a chunk count, then length-prefixed byte
                // chunks; with two chunks of 3 and 5 bytes, 4+4+(4+3)+(4+5) = 24 bytes follow the
                // name.
                int functionCount = dataStream.readInt();
                this.functions = new SaveEntry[functionCount];
                int i5 = 0;
                while (i5 < functionCount) {
                    this.functions[i5] = new SaveEntry();
                    this.functions[i5].name = dataStream.readUTF();
                    this.functions[i5].count = dataStream.readInt();
                    int chunkCount = dataStream.readInt();
                    this.functions[i5].data = new byte[chunkCount][];
                    int i6 = 0;
                    while (i6 < chunkCount) {
                        int chunkLength = dataStream.readInt();
                        this.functions[i5].data[i6] = new byte[chunkLength];
                        int i7 = 0;
                        while (i7 < chunkLength) {
                            this.functions[i5].data[i6][i7] = dataStream.readByte();
                            i7++;
                        }
                        i6++;
                    }
                    i5++;
                }
                // The stream is closed and both references dropped only after the whole layout
                // parsed; on failure the catch below tries to close it instead.
                this.stream.close();
                this.dataStream = null;
                this.stream = null;
            }
        } catch (Exception e) {
            // A script that can't be read whole is closed, and nothing it names is preloaded.
            e.printStackTrace();
            try { this.stream.close(); } catch (Exception e2) {}
            return;
        }
        // Every string table entry is treated as a name and preloaded as /name.s.
        int sl = this.stringTable.length;
        int i8 = 0;
        while (i8 < sl) {
            SceneManager.preload("/" + this.stringTable[i8] + ".s");
            i8++;
        }
    }

    public void loadPacked(String path) {
        scriptPath = path;
        ByteArrayInputStream ms = null;
        try {
            String rcName = null;
            // Searching from index 1 skips the leading slash, so "/a.s" gives -1 and is read from
            // /ss.rc.
            int pi = path.indexOf('/', 1);
            String rcPath;
            // scripts in a sub folder live in an archive named after that folder
            if (pi == -1) rcPath = "/ss.rc";
            else {
                String[] parts = ShapeDrawer.split(path, '/');
                rcPath = "/" + parts[0] + ".rc";
            }
            RcArchive arc = null;
            // A failure to open leaves arc null, so ms stays null and the not-found message below
            // is printed.
            try { arc = RcArchive.open(rcPath); } catch (Exception e) { arc = null; }
            if (arc != null) {
                // The extracted bytes are already in memory, so the archive can be closed before
                // parsing, also when the script isn't in it.
                try {
                    byte[] data = arc.extract(path);
                    ms = new ByteArrayInputStream(data);
                } finally {
                    arc.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ms is null whenever the archive could not be opened or extraction threw; that case
        // prints and returns without touching any table.
        dataStream = new DataInputStream(ms);
        if (ms == null) { System.out.println("脚本" + path + "没有找到"); return; }
        try {
            // Same layout as load: strings, exports, version, symbols, constants, then functions
            // with their byte chunks.
            int stringCount = dataStream.readInt();
            stringTable = new String[stringCount];
            for (int i = 0; i < stringCount; i++) stringTable[i] = dataStream.readUTF();
            int exportCount = dataStream.readInt();
            blocks = new Block[exportCount]; exports = new Export[exportCount];
            for (int i = 0; i < exportCount; i++) { 
				blocks[i] = new Block(); exports[i] = new Export(this); 
				exports[i].name = dataStream.readUTF(); exports[i].index = dataStream.readInt(); 
		    }
            version = dataStream.readInt();
            int symbolCount = dataStream.readInt();
            symbols = new String[symbolCount];
            for (int i = 0; i < symbolCount; i++) symbols[i] = dataStream.readUTF();
            int constantCount = dataStream.readInt();
            constants = new String[constantCount];
            for (int i = 0; i < constantCount; i++) constants[i] = dataStream.readUTF();
            int functionCount = dataStream.readInt(); functions = new SaveEntry[functionCount];
            for (int i = 0; i < functionCount; i++) {
                functions[i] = new SaveEntry(); functions[i].name = dataStream.readUTF();
                functions[i].count = dataStream.readInt();
                int chunkCount = dataStream.readInt(); functions[i].data = new byte[chunkCount][];
                for (int j = 0; j < chunkCount; j++) { int chunkLength = dataStream.readInt(); functions[i].data[j] = new byte[chunkLength];
                    for (int k = 0; k < chunkLength; k++) functions[i].data[j][k] = dataStream.readByte(); }
            }
            // A ByteArrayInputStream holds only memory, so dropping the references is enough; a
            // parse error returns before any preload.
            dataStream = null; ms = null;
        } catch (Exception e) { e.printStackTrace(); return; }
        int sl = stringTable.length;
        for (int i = 0; i < sl; i++) SceneManager.preload("/" + stringTable[i] + ".s");
    }

    /**
     * With advanceCursor the cursor moves before the Context is built; the Context copies
     * scriptPath, mode and version but not the cursor.
     */
    public Context createContext(CommandListener listener, boolean advanceCursor) {
        if (advanceCursor) {
            this.cursor++;
        }
        Context c = new Context(listener);
        c.scriptPath = this.scriptPath;
        c.mode = this.mode;
        c.version = this.version;
        return c;
    }

    /**
     * Linear scan returning the position of the first function with that exact name, or -1; it
     * reads functions.length, so a script must have loaded.
     */
    public int findFunction(String name) {
        int i = 0;
        int l = this.functions.length;
        while (i < l) {
            if (this.functions[i].name.equals(name)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Returns the index stored in the first matching export, not its position in the array; -1
     * means no export has that name.
     */
    public int findExport(String name) {
        int i = 0;
        int l = this.exports.length;
        while (i < l) {
            if (this.exports[i].name.equals(name)) {
                return this.exports[i].index;
            }
            i++;
        }
        return -1;
    }
}

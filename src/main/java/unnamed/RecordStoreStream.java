/*
 * Keeps a whole save as one byte array in memory, loaded from record 1 of a RecordStore whose name
 * is the given name plus saveVersion, and written back there by flush or close. open must be
 * called before reading or writing. Each read and write method checks the mode bits against the
 * open store, and skips that check when cached is set. Reads and writes move the same position,
 * and writes grow the buffer and raise size. close flushes size bytes, copies the buffer reference
 * into a static Hashtable when cached is set, then clears name, mode, buffer, position and size.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Byte buffer held in memory, backed by record 1 of a RecordStore. Reads and writes share one
 * position. Numbers are big-endian, and strings are length-prefixed modified UTF-8.
 */
public class RecordStoreStream {

	protected String fileName;
	protected RecordStore store;
	protected int mode;
	protected byte[] buffer;
	protected int position;
	protected int size;
	/**
	 * When true, the read and write methods work without an open store or matching mode bits, and
	 * close puts the buffer into cache.
	 */
	protected boolean cached;
	/**
	 * Appended to every store name in open and deleteStore, so a different value reads and writes
	 * a separate set of stores.
	 */
	protected static int saveVersion;
	/**
	 * Maps versioned store name to buffer array; only close fills it, and this class never reads
	 * from it.
	 */
	private static Hashtable cache = new Hashtable();

	public static void removeFromCache(String id) {
		RecordStoreStream.cache.remove(id);
	}

	/**
	 * Stores the array itself, so the entry still holds the data after close sets its own buffer
	 * field to null.
	 */
	private void storeInCache() {
		if (RecordStoreStream.cache.containsKey(this.fileName)) {
			RecordStoreStream.cache.remove(this.fileName);
		}
		RecordStoreStream.cache.put(this.fileName, this.buffer);
	}

	/**
	 * Mode bits: 1 read, 2 write, 4 create. Any open store is flushed and closed first. Returns
	 * false on any failure, with the store closed.
	 */
	public boolean open(final String filename, final int mode) {
		this.close();
		// For example, name "save" with saveVersion 3 opens the store "save3".
		String id = filename + RecordStoreStream.saveVersion;
		this.fileName = id;
		this.mode = mode;
		try {
			// In create mode a new store gets one 1-byte record so that record 1 exists for later
			// setRecord calls; size stays 0 from close, so nothing of the fresh 1024-byte buffer
			// counts as data yet.
			if ((mode & 0x4) != 0x0) {
				this.store = RecordStore.openRecordStore(id, true);
				if (this.store.getNumRecords() > 0) {
					this.buffer = this.store.getRecord(1);
					// An empty record 1, as a flush with size 0 leaves it, reads back as null.
					if (this.buffer == null) this.buffer = new byte[0];
					this.size = this.buffer.length;
				} else {
					this.buffer = new byte[1024];
					this.store.addRecord(this.buffer, 0, 1);
				}
			} else {
				// Without the create bit a missing store throws, and open returns false.
				this.store = RecordStore.openRecordStore(id, false);
				this.buffer = this.store.getRecord(1);
				if (this.buffer == null) this.buffer = new byte[0];
				this.size = this.buffer.length;
			}
		} catch (Exception e) {
			// A store that opened but can't be read is closed again, unflushed.
			try { if (this.store != null) this.store.closeRecordStore(); } catch (RecordStoreException e2) {}
			this.store = null;
			return false;
		}
		return true;
	}

	/**
	 * Flushing before closing writes size bytes to record 1; the field reset lets a later open
	 * start at position 0.
	 */
	public void close() {
		if (this.store != null) {
			this.flush();
			try {
				this.store.closeRecordStore();
				this.store = null;
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e2) {
				e2.printStackTrace();
			}
		}
		if (this.cached) {
			this.storeInCache();
		}
		this.fileName = null;
		this.mode = 0;
		this.buffer = null;
		this.position = 0;
		this.size = 0;
	}

	/**
	 * Only buffer[0..size) is written, so spare capacity past size is never saved; store errors
	 * are printed and otherwise ignored.
	 */
	public void flush() {
		if (this.store != null) {
			try {
				this.store.setRecord(1, this.buffer, 0, this.size);
			} catch (InvalidRecordIDException e) {
				e.printStackTrace();
			} catch (RecordStoreNotOpenException e2) {
				e2.printStackTrace();
			} catch (RecordStoreException e3) {
				e3.printStackTrace();
			}
		}
	}

	/**
	 * Takes the unversioned name, as open does, and adds the same suffix.
	 */
	public static boolean deleteStore(final String id) {
		try {
			RecordStore.deleteRecordStore(id + RecordStoreStream.saveVersion);
		} catch (RecordStoreException e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns -1 at the end instead of throwing; the multi-byte readers OR their bytes and throw
	 * EOFException if any of them was -1.
	 */
	public int readUnsignedByte() throws IOException {
		if ((this.store == null || (this.mode & 0x1) == 0x0) && !this.cached) {
			throw new IOException();
		}
		if (this.position >= this.size) {
			return -1;
		}
		return this.buffer[this.position++] & 0xFF;
	}

	public void readBytes(final byte[] b, final int off, final int len) throws IOException {
		if ((this.store == null || (this.mode & 0x1) == 0x0) && !this.cached) {
			throw new IOException();
		}
		if (b == null) {
			throw new NullPointerException();
		}
		// off + len < 0 catches int overflow: off 1 and len Integer.MAX_VALUE wrap to a negative
		// sum.
		if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return;
		}
		// Throws before copying, so position is unchanged when too few bytes remain.
		if (this.size - this.position < len) {
			throw new EOFException();
		}
		System.arraycopy(this.buffer, this.position, b, off, len);
		this.position += len;
	}

	public boolean readBoolean() throws IOException {
		final int ch = this.readUnsignedByte();
		if (ch < 0) {
			throw new EOFException();
		}
		return ch != 0;
	}

	public byte readSignedByte() throws IOException {
		final int ch = this.readUnsignedByte();
		if (ch < 0) {
			throw new EOFException();
		}
		return (byte) ch;
	}

	public short readShort() throws IOException {
		// Sign-extends the 16-bit value: bytes FF FE give 65534 unsigned and -2 here.
		return (short) this.readUnsignedShort();
	}

	public int readUnsignedShort() throws IOException {
		final int ch1 = this.readUnsignedByte();
		final int ch2 = this.readUnsignedByte();
		if ((ch1 | ch2) < 0) {
			throw new EOFException();
		}
		return (ch1 << 8) + (ch2 << 0);
	}

	public int readInt() throws IOException {
		final int ch1 = this.readUnsignedByte();
		final int ch2 = this.readUnsignedByte();
		final int ch3 = this.readUnsignedByte();
		final int ch4 = this.readUnsignedByte();
		if ((ch1 | ch2 | ch3 | ch4) < 0) {
			throw new EOFException();
		}
		// Big-endian: bytes 00 00 01 02 give 258.
		return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
	}

	/**
	 * The length prefix counts encoded bytes, not chars, so chararr can be longer than needed and
	 * is trimmed by chararr_count. A lead byte with top nibble 0-7 is one byte, 12-13 starts two
	 * bytes and 14 starts three; 8-11 and 15 are rejected.
	 */
	public String readUTF() throws IOException {
		final int utflen = this.readUnsignedShort();
		final char[] chararr = new char[utflen];
		final byte[] bytearr = new byte[utflen];
		int count = 0;
		int chararr_count = 0;
		this.readBytes(bytearr, 0, utflen);
		while (count < utflen) {
			final int c = bytearr[count] & 0xFF;
			switch (c >> 4) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7: {
				++count;
				chararr[chararr_count++] = (char) c;
				continue;
			}
			case 12:
			case 13: {
				count += 2;
				// The count is checked after adding, so a sequence cut off by the end throws
				// instead of reading past bytearr.
				if (count > utflen) {
					throw new UTFDataFormatException();
				}
				final int char2 = bytearr[count - 1];
				if ((char2 & 0xC0) != 0x80) {
					throw new UTFDataFormatException();
				}
				// Bytes C3 A9 give (3 << 6) | 0x29 = 0xE9.
				chararr[chararr_count++] = (char) ((c & 0x1F) << 6 | (char2 & 0x3F));
				continue;
			}
			case 14: {
				count += 3;
				if (count > utflen) {
					throw new UTFDataFormatException();
				}
				final int char2 = bytearr[count - 2];
				final int char3 = bytearr[count - 1];
				if ((char2 & 0xC0) != 0x80 || (char3 & 0xC0) != 0x80) {
					throw new UTFDataFormatException();
				}
				chararr[chararr_count++] = (char) ((c & 0xF) << 12 | (char2 & 0x3F) << 6 | (char3 & 0x3F) << 0);
				continue;
			}
			default: {
				throw new UTFDataFormatException();
			}
			}
		}
		return new String(chararr, 0, chararr_count);
	}

	public void writeByte(final int v) throws IOException {
		if ((this.store == null || (this.mode & 0x2) == 0x0) && !this.cached) {
			throw new IOException();
		}
		// Grows to position plus 1024 when full; only size bytes are copied because nothing past
		// size is data.
		if (this.position >= this.buffer.length) {
			final byte[] tmp = new byte[this.position + 1024];
			System.arraycopy(this.buffer, 0, tmp, 0, this.size);
			this.buffer = tmp;
		}
		this.buffer[this.position++] = (byte) v;
		if (this.position > this.size) {
			this.size = this.position;
		}
	}

	public void writeBytes(final byte[] b) throws IOException {
		this.writeBytesRange(b, 0, b.length);
	}

	public void writeBytesRange(final byte[] b, final int off, final int len) throws IOException {
		if ((this.store == null || (this.mode & 0x2) == 0x0) && !this.cached) {
			throw new IOException();
		}
		if (b == null) {
			throw new NullPointerException();
		}
		if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return;
		}
		if (this.position + len >= this.buffer.length) {
			// Grows to position plus at least 1024: position 1000 and len 2000 give a 3000-byte
			// buffer.
			final byte[] tmp = new byte[this.position + ((1024 > len) ? 1024 : len)];
			System.arraycopy(this.buffer, 0, tmp, 0, this.size);
			this.buffer = tmp;
		}
		System.arraycopy(b, off, this.buffer, this.position, len);
		this.position += len;
		if (this.position > this.size) {
			this.size = this.position;
		}
	}

	public void writeBoolean(final boolean v) throws IOException {
		this.writeByte(v ? 1 : 0);
	}

	public void writeRawByte(final int v) throws IOException {
		this.writeByte(v);
	}

	public void writeShort(final int v) throws IOException {
		this.writeByte(v >>> 8 & 0xFF);
		this.writeByte(v >>> 0 & 0xFF);
	}

	public void writeIntValue(final int v) throws IOException {
		this.writeByte(v >>> 24 & 0xFF);
		this.writeByte(v >>> 16 & 0xFF);
		this.writeByte(v >>> 8 & 0xFF);
		this.writeByte(v >>> 0 & 0xFF);
	}

	/**
	 * A first pass sizes the output: char 0 takes two bytes because of the c >= 1 test, so no zero
	 * byte appears in the body; for example 'é' (0xE9) becomes C3 A9.
	 */
	public void writeUTF(final String s) throws IOException {
		final int strlen = s.length();
		int utflen = 0;
		char[] chararr = new char[strlen];
		int chararr_count = 0;
		s.getChars(0, strlen, chararr, chararr_count);
		for (int i = 0; i < strlen; ++i) {
			final int c = chararr[i];
			if (c >= 1 && c <= 127) {
				++utflen;
			} else if (c > 2047) {
				utflen += 3;
			} else {
				utflen += 2;
			}
		}
		// Throws before anything is written, since the length must fit the two-byte prefix.
		if (utflen > 65535) {
			throw new UTFDataFormatException();
		}
		final byte[] bytearr = new byte[utflen + 2];
		int count = 0;
		bytearr[count++] = (byte) (utflen >>> 8 & 0xFF);
		bytearr[count++] = (byte) (utflen >>> 0 & 0xFF);
		for (int j = 0; j < strlen; ++j) {
			final int c2 = chararr[j];
			if (c2 >= 1 && c2 <= 127) {
				bytearr[count++] = (byte) c2;
			} else if (c2 > 2047) {
				bytearr[count++] = (byte) (0xE0 | (c2 >> 12 & 0xF));
				bytearr[count++] = (byte) (0x80 | (c2 >> 6 & 0x3F));
				bytearr[count++] = (byte) (0x80 | (c2 >> 0 & 0x3F));
			} else {
				bytearr[count++] = (byte) (0xC0 | (c2 >> 6 & 0x1F));
				bytearr[count++] = (byte) (0x80 | (c2 >> 0 & 0x3F));
			}
		}
		// Prefix and body go out in one call, so a failed mode check writes nothing.
		this.writeBytes(bytearr);
	}

}

package com.jalrorel.game.artofwar2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Records kept across starts: one file per store in the folder "rms" of the app's private files
 * (Context.getFilesDir()), named "rs_" and the store name (any character but A-Z, a-z, 0-9
 * written as '_', its hex code, '_'). A store file holds the next record id, the number of records, then each record
 * as id, length and bytes; every change is written at once. Record ids start at 1. Opening a
 * store that is open already gives the same object; it stays open until each open was closed.
 */
public class RecordStore {

	private static final String DIR_NAME = "rms";
	private static final int FILE_OVERHEAD = 64;

	private static File dir = null;
	private static final Hashtable openStores = new Hashtable();

	private final String name;
	private final File file;
	private int iNextId = 1;
	private final Vector ids = new Vector();
	private final Vector records = new Vector();
	private int iOpenCount = 0;

	private RecordStore(String name, File file) {
		this.name = name;
		this.file = file;
	}

	/**
	 * A missing store is created when createIfNecessary is set, else FileNotFoundException.
	 */
	public static synchronized RecordStore openRecordStore(String recordStoreName,
			boolean createIfNecessary) throws IOException {
		RecordStore rs = (RecordStore) openStores.get(recordStoreName);
		if (rs == null) {
			final File f = storeFile(recordStoreName);
			rs = new RecordStore(recordStoreName, f);
			if (f.exists()) {
				rs.read();
			} else if (createIfNecessary) {
				rs.write();
			} else {
				throw new FileNotFoundException(recordStoreName);
			}
			openStores.put(recordStoreName, rs);
		}
		rs.iOpenCount++;
		return rs;
	}

	/**
	 * A missing store throws FileNotFoundException, an open one IOException.
	 */
	public static synchronized void deleteRecordStore(String recordStoreName) throws IOException {
		if (openStores.get(recordStoreName) != null) {
			throw new IOException("record store open: " + recordStoreName);
		}
		final File f = storeFile(recordStoreName);
		if (!f.exists()) throw new FileNotFoundException(recordStoreName);
		if (!f.delete()) throw new IOException("cannot delete " + recordStoreName);
	}

	/**
	 * Returns the new record's id. Throws RecordStoreFullException when the storage has no room
	 * for it.
	 */
	public int addRecord(byte[] data, int offset, int numBytes) throws IOException,
			RecordStoreFullException {
		synchronized (RecordStore.class) {
			checkOpen();
			if (file.getParentFile().getUsableSpace() < file.length() + numBytes + FILE_OVERHEAD) {
				throw new RecordStoreFullException(name);
			}
			final byte[] rec = new byte[numBytes];
			if (numBytes > 0) System.arraycopy(data, offset, rec, 0, numBytes);
			final int id = iNextId;
			ids.addElement(Integer.valueOf(id));
			records.addElement(rec);
			iNextId++;
			try {
				write();
			} catch (IOException e) {
				ids.removeElementAt(ids.size() - 1);
				records.removeElementAt(records.size() - 1);
				iNextId--;
				throw e;
			}
			return id;
		}
	}

	/**
	 * A copy of the record; an unknown id throws IllegalArgumentException.
	 */
	public byte[] getRecord(int recordId) {
		synchronized (RecordStore.class) {
			checkOpen();
			final int i = ids.indexOf(Integer.valueOf(recordId));
			if (i < 0) throw new IllegalArgumentException("invalid record id " + recordId);
			return (byte[]) ((byte[]) records.elementAt(i)).clone();
		}
	}

	public int getNumRecords() {
		synchronized (RecordStore.class) {
			checkOpen();
			return records.size();
		}
	}

	public void closeRecordStore() {
		synchronized (RecordStore.class) {
			checkOpen();
			if (--iOpenCount == 0) {
				openStores.remove(name);
			}
		}
	}

	private void checkOpen() {
		if (iOpenCount <= 0) throw new IllegalStateException("record store not open: " + name);
	}

	private void read() throws IOException {
		final DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			iNextId = in.readInt();
			final int n = in.readInt();
			for (int i = 0; i < n; ++i) {
				ids.addElement(Integer.valueOf(in.readInt()));
				final byte[] rec = new byte[in.readInt()];
				in.readFully(rec);
				records.addElement(rec);
			}
		} finally {
			in.close();
		}
	}

	private void write() throws IOException {
		final DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			out.writeInt(iNextId);
			out.writeInt(records.size());
			for (int i = 0; i < records.size(); ++i) {
				final byte[] rec = (byte[]) records.elementAt(i);
				out.writeInt(((Integer) ids.elementAt(i)).intValue());
				out.writeInt(rec.length);
				out.write(rec);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * The folder is found once, so stores still work after AppCtrl.context is cleared.
	 */
	private static File storeFile(String recordStoreName) throws IOException {
		if (dir == null) {
			if (AppCtrl.context == null) throw new IOException("no context");
			final File d = new File(AppCtrl.context.getFilesDir(), DIR_NAME);
			if (!d.isDirectory() && !d.mkdirs()) throw new IOException("cannot create " + d);
			dir = d;
		}
		final StringBuffer sb = new StringBuffer("rs_");
		for (int i = 0; i < recordStoreName.length(); ++i) {
			final char c = recordStoreName.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append('_').append(Integer.toHexString(c)).append('_');
			}
		}
		return new File(dir, sb.toString());
	}
}

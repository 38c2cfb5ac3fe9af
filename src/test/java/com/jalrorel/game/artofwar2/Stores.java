package com.jalrorel.game.artofwar2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.RuntimeEnvironment;

/**
 * The game's record stores as a test sees them: looked into, prepared before the game reads them,
 * and carried over a restart. A restart is the next test method in a new Robolectric sandbox (the
 * game's statics start afresh, as in a new process); the app's files go along by a system property.
 */
public final class Stores {
	private Stores() {
	}

	/** Whether the store exists and holds a record. */
	public static boolean has(String name) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, false);
			try {
				return rs.getNumRecords() > 0;
			} finally {
				rs.closeRecordStore();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Writes the settings record (store aow212, fields in the order of Render.saveSettings) with
	 * these campaign missions won; the rest as after a first start. Call it after GameDriver.start,
	 * before the main menu.
	 */
	public static void wonMissions(int... missions) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.writeInt(123456789);
		o.writeByte(-1);
		o.writeByte(-1);
		boolean[] won = new boolean[7];
		for (int m : missions) {
			won[m] = true;
		}
		for (boolean w : won) {
			o.writeBoolean(w);
		}
		o.writeByte(0);
		o.write(new byte[2 + 15]);
		o.writeByte(-1);
		o.writeBoolean(false);
		o.writeByte(2);
		o.write(new byte[3]);
		o.writeInt(0);
		RecordStore rs = RecordStore.openRecordStore("aow212", true);
		rs.addRecord(b.toByteArray(), 0, b.size());
		rs.closeRecordStore();
	}

	/** Keeps the app's files under this name for the next start. */
	public static void keep(String name) throws IOException {
		File to = Files.createTempDirectory("stores").toFile();
		copy(RuntimeEnvironment.getApplication().getFilesDir(), to);
		System.setProperty(name, to.getPath());
	}

	/** Puts the kept files back into the app's files, before GameDriver.start; false if none were kept. */
	public static boolean bringBack(String name) throws IOException {
		String from = System.getProperty(name);
		if (from == null) {
			return false;
		}
		copy(new File(from), RuntimeEnvironment.getApplication().getFilesDir());
		return true;
	}

	private static void copy(File from, File to) throws IOException {
		to.mkdirs();
		for (File f : from.listFiles()) {
			File t = new File(to, f.getName());
			if (f.isDirectory()) {
				copy(f, t);
			} else {
				Files.copy(f.toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}

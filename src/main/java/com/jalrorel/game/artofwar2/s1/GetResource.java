package com.jalrorel.game.artofwar2.s1;

import com.jalrorel.game.artofwar2.AppCtrl;
import com.jalrorel.game.artofwar2.MidletAppConfig;

import java.io.InputStream;
import java.util.TreeSet;

/**
 * The game's data resources (assets, the variant folder first, see AppCtrl.getResourceAsStream)
 * and the check sum of them taken at start.
 */
public class GetResource {

	/** the asset that holds the blank-named resource (settings and texts) */
	static final String TEXTS_ASSET = "texts";
	/* the fixed data files; the mission and map files mi<n>, m<n> are found by listing */
	private static final String[] DATA_ASSETS = { "/a", "/d", "/d0", "/i0", "/ml", "/sn8p", "/dmt" };

	/** CRC32 of the game's data assets, taken by androidDefence at start */
	static long androidCRC;

	/**
	 * Opens the resource name; the blank name "" opens the asset TEXTS_ASSET. Null if absent.
	 */
	static InputStream getResourceAsStream(String name, aow2 midlet) {
		if (name == null) return null;
		return AppCtrl.getResourceAsStream(name.length() == 0 ? TEXTS_ASSET : name);
	}

	/** takes the check sum of the data assets and keeps it in androidCRC */
	static void androidDefence() {
		androidCRC = calcAssetsCRC();
	}

	/**
	 * CRC32 over the game's data assets (the fixed list, the blank-named texts resource and
	 * every mi<n> / m<n> file), in name order; absent files are left out.
	 */
	static long calcAssetsCRC() {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		TreeSet names = new TreeSet();
		for (int i = 0; i < DATA_ASSETS.length; i++) {
			names.add(DATA_ASSETS[i]);
		}
		names.add("");
		try {
			addMapAssets(names, "");
			addMapAssets(names, MidletAppConfig.SCREEN_SIZE_RES_PREFS[AppCtrl.index]);
		} catch (Exception e) {
		}
		byte[] buf = new byte[4096];
		for (java.util.Iterator it = names.iterator(); it.hasNext();) {
			InputStream is = null;
			try {
				is = getResourceAsStream((String) it.next(), null);
				if (is == null) continue;
				int n;
				while ((n = is.read(buf)) > 0) {
					crc.update(buf, 0, n);
				}
			} catch (Exception e) {
			} finally {
				try { if (is != null) is.close(); } catch (Exception e) { }
			}
		}
		return crc.getValue();
	}

	/* adds "/" + every name m<digits> or mi<digits> in the asset folder */
	private static void addMapAssets(TreeSet names, String folder) throws Exception {
		if (folder.endsWith("/")) folder = folder.substring(0, folder.length() - 1);
		String[] list = AppCtrl.context.getAssets().list(folder);
		if (list == null) return;
		for (int i = 0; i < list.length; i++) {
			if (list[i].matches("mi?[0-9]+")) names.add("/" + list[i]);
		}
	}
}

package com.dorlevex.modell.local_storage;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * A prebuilt, read-only database shipped in the assets under its name: copied to the app's
 * databases the first time, then kept open, one database per file.
 */
public class StaticDBHandler {

	private static final Map<String, SQLiteDatabase> openDatabases = new HashMap<String, SQLiteDatabase>();

	private final Context context;
	private final String name;

	public StaticDBHandler(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	/**
	 * Copies the asset of this name to the databases folder unless it is there already.
	 */
	public void createDataBase() throws IOException {
		File target = context.getDatabasePath(name);
		if (target.exists()) return;
		target.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(name);
		OutputStream out = new FileOutputStream(target);
		try {
			IOUtils.copy(in, out);
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * The callers never close what they get, so the same open database is handed out again.
	 */
	public SQLiteDatabase openDataBase() {
		String path = context.getDatabasePath(name).getPath();
		synchronized (openDatabases) {
			SQLiteDatabase db = openDatabases.get(path);
			if (db == null || !db.isOpen()) {
				try {
					createDataBase();
				} catch (IOException e) {
					throw new SQLException("cannot copy the database " + name, e);
				}
				db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
				openDatabases.put(path, db);
			}
			return db;
		}
	}
}

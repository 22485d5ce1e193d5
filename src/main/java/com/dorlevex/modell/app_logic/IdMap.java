/*
 * Keeps a two-way lookup between string resource ids and their resource entry names for the
 * language, weight, height and glucose unit choices. create must run before getId or getName,
 * because both maps are null until it does, and calling it again rebuilds them.
 */
package com.dorlevex.modell.app_logic;

import android.content.res.Resources;

import com.dorlevex.R;

import java.util.HashMap;
import java.util.Map;

public class IdMap {
	private static Map<String, Integer> ids;
	private static Map<Integer, String> names;

	public static void create(Resources res) {
		ids = new HashMap<String, Integer>();
		names = new HashMap<Integer, String>();

		add(res, R.string.hu);
		add(res, R.string.en);
		add(res, R.string.nl);
		add(res, R.string.da);
		add(res, R.string.no);
		add(res, R.string.sv);
		add(res, R.string.fi);
		add(res, R.string.pt);
		add(res, R.string.es);
		add(res, R.string.de);
		add(res, R.string.ar);
		add(res, R.string.in);

		add(res, R.string.kilo);
		add(res, R.string.lbs);

		add(res, R.string.centimeter);
		add(res, R.string.feet);

		add(res, R.string.mmol_l);
		add(res, R.string.mg_dl);
	}

	private static void add(Resources res, int id) {
		// The entry name is the resource's name without its type, so R.string.feet maps to "feet".
		ids.put(res.getResourceEntryName(id), id);
		names.put(id, res.getResourceEntryName(id));
	}

	public static int getId(String name) {
		Integer id = ids.get(name);
		// An unknown name gives 0 instead of null.
		return id != null ? id : 0;
	}

	public static String getName(int id) {
		// Returns null for any id that create did not add.
		return names.get(id);
	}
}

/*
 * Maps visit types to string resources and to a language-dependent display order. ORIGINAL lists
 * the 63 visit names in id order, where id n is ORIGINAL[n - 1]. HU and EN give, for each display
 * position, an index into ORIGINAL, and the array is chosen on every call by comparing
 * Storage.getLanguage with IdMap.getName(R.string.hu). Lists are built by position through
 * getNameFromOrderedList or getResourceId, and getVisitId turns a chosen position into the id that
 * getName accepts.
 */
package com.dorlevex.modell.local_storage.data;

import android.content.Context;

import com.dorlevex.R;
import com.dorlevex.modell.app_logic.IdMap;
import com.dorlevex.modell.local_storage.Storage;

public class MVisitTypes {
	
	private static final int[] ORIGINAL = new int[]{
		R.string.visit1,
		R.string.visit2,
		R.string.visit3,
		R.string.visit4,
		R.string.visit5,
		R.string.visit6,
		R.string.visit7,
		R.string.visit8,
		R.string.visit9, 
		R.string.visit10,
		R.string.visit11,
		R.string.visit12,
		R.string.visit13,
		R.string.visit14,
		R.string.visit15,
		R.string.visit16,
		R.string.visit17,
		R.string.visit18,
		R.string.visit19,
		R.string.visit20,
		R.string.visit21,
		R.string.visit22,
		R.string.visit23,
		R.string.visit24,
		R.string.visit25,
		R.string.visit26,
		R.string.visit27,
		R.string.visit28,
		R.string.visit29,
		R.string.visit30,
		R.string.visit31,
		R.string.visit32,
		R.string.visit33,
		R.string.visit34,
		R.string.visit35,
		R.string.visit36,
		R.string.visit37,
		R.string.visit38,
		R.string.visit39,
		R.string.visit40,
		R.string.visit41,
		R.string.visit42,
		R.string.visit43,
		R.string.visit44,
		R.string.visit45,
		R.string.visit46,
		R.string.visit47,
		R.string.visit48,
		R.string.visit49,
		R.string.visit50,
		R.string.visit51,
		R.string.visit52,
		R.string.visit53,
		R.string.visit54,
		R.string.visit55,
		R.string.visit56,
		R.string.visit57,
		R.string.visit58,
		R.string.visit59,
		R.string.visit60,
		R.string.visit61,
		R.string.visit62,
		R.string.visit63
	};
	
	// display order of the visit types (indexes into ORIGINAL) for Hungarian
	private final static int[] HU = new int[] {
		0,
		1,
		2,
		3,
		55,
		36,
		4,
		49,
		57,
		43,
		32,
		53,
		47,
		5,
		46,
		6,
		56,
		7,
		8,
		9,
		10,
		50,
		11,
		44,
		12,
		14,
		13,
		15,
		16,
		41,
		61,
		37,
		45,
		17,
		51,
		18,
		19,
		21,
		22,
		54,
		59,
		23,
		39,
		40,
		24,
		26,
		25,
		27,
		62,
		28,
		29,
		60,
		30,
		31,
		48,
		35,
		33,
		42,
		38,
		52,
		34,
		20,
		58
	};
	
	// display order of the visit types (indexes into ORIGINAL) for other languages
	private final static int[] EN = new int[] {
		50,
		0,
		20,
		57,
		16,
		41,
		42,
		9,
		10,
		55,
		36,
		1,
		46,
		3,
		43,
		32,
		6,
		22,
		47,
		13,
		7,
		56,
		8,
		11,
		51,
		31,
		30,
		44,
		49,
		15,
		48,
		53,
		61,
		21,
		12,
		37,
		60,
		17,
		14,
		18,
		5,
		29,
		19,
		23,
		4,
		39,
		40,
		2,
		24,
		33,
		28,
		58,
		26,
		62,
		27,
		45,
		59,
		54,
		35,
		38,
		52,
		34,
		25
	};


	/**
	 * Also the length of HU and EN, so positions 0 to COUNT - 1 are valid for the ordered lookups;
	 * every entry in both arrays lies between 0 and 62.
	 */
	public static final int COUNT = ORIGINAL.length;

	public static int getResourceId(Context context, int position) {
		if(Storage.getLanguage(context).equals(IdMap.getName(R.string.hu))) {
			return ORIGINAL[HU[position]];
		} else {
			return ORIGINAL[EN[position]];
		}
	}
	
	public static String getNameFromOrderedList(Context context, int position) {
		if(Storage.getLanguage(context).equals(IdMap.getName(R.string.hu))) {
			return context.getString(ORIGINAL[HU[position]]);
		} else {
			return context.getString(ORIGINAL[EN[position]]);
		}
	}
	
	/**
	 * Takes a 1-based visit id, not a display position, so both branches read the same entry; an
	 * id of 0 or above COUNT throws ArrayIndexOutOfBoundsException.
	 */
	public static String getName(Context context, int position) {
		if(Storage.getLanguage(context).equals(IdMap.getName(R.string.hu))) {
			return context.getString(ORIGINAL[position - 1]);
		} else {
			return context.getString(ORIGINAL[position - 1]);
		}
	}
	
	/**
	 * Turns a display position into a 1-based id: in Hungarian, position 4 gives HU[4] = 55, so id
	 * 56, and getName(context, 56) returns ORIGINAL[55], the same text as getNameFromOrderedList
	 * at position 4.
	 */
	public static int getVisitId(Context context, int position) {
		if(Storage.getLanguage(context).equals(IdMap.getName(R.string.hu))) {
			return HU[position] + 1;
		} else {
			return EN[position] + 1;
		}
	}
}

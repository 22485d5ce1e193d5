/*
 * Checks DBHandler's medicine and lab test lookups, which combine the user's own entries with a
 * prebuilt catalogue. It also checks the upgrade of a database still on schema version 1. Each
 * test starts with user id 42 and IdMap built from the activity's resources.
 */
package com.dorlevex.modell.local_storage;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.dorlevex.Fresh;
import com.dorlevex.R;
import com.dorlevex.modell.app_logic.IdMap;
import com.dorlevex.modell.app_logic.LabCalc;
import com.dorlevex.modell.local_storage.data.MLabResultType;
import com.dorlevex.modell.local_storage.data.MVisit;
import com.dorlevex.modell.local_storage.data.Medicine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    private Activity activity;
    private DBHandler db;

    @Before
    public void setUp() {
        activity = Fresh.activity();
        IdMap.create(activity.getResources());
        Storage.setUserId(activity, "42");
        db = DBHandler.getInstance(activity);
    }

    @Test
    public void medicinesComeFromTheUsersListAndThePrebuiltCatalogue() {
        db.addMedicine("own-1", "Metformin home brand", "eng");

        // With two words, only Metformin 500 mg matches; the user's own entry has no 500 in it and
        // is left out.
        ArrayList<Medicine> found = db.searchMedicine("metf 500");
        assertEquals(1, found.size());
        assertEquals("Metformin 500 mg", found.get(0).getName());

        found = db.searchMedicine("metformin");
        // The user's own medicine comes first, ahead of three catalogue ones.
        assertEquals("Metformin home brand", found.get(0).getName());
        assertEquals(4, found.size());
    }

    @Test
    public void labTestsComeFromThePrebuiltCatalogueInTheAppLanguage() {
        assertTrue(db.getLabResults().size() > 20);
        MLabResultType glucose = db.searchLabResult("gluc").get(0);
        assertEquals("Glucose", glucose.getName());
        assertEquals("mmol/L", db.getLabUnit(1));

        // After switching to Hungarian, searches and names come from that language's entries.
        Storage.setLanguage(activity, IdMap.getName(R.string.hu));
        assertEquals("Glükóz", db.searchLabResult("glük").get(0).getName());
    }

    @Test
    public void anInstallStillOnTheFirstSchemaGetsTheMedicineAndVisitTables() {
        SQLiteDatabase old = db.getWritableDatabase();
        // Dropping the two tables and setting version 1 makes the reopened handler run its
        // upgrade.
        old.execSQL("DROP TABLE reminder_medicine");
        old.execSQL("DROP TABLE visit_diary");
        old.setVersion(1);
        db.close();
        // This makes the next getInstance open the database again and find version 1.
        Fresh.forgetDatabase();
        db = DBHandler.getInstance(activity);

        // Reruns the medicine checks on the upgraded database.
        medicinesComeFromTheUsersListAndThePrebuiltCatalogue();
        MVisit v = new MVisit(activity);
        v.setVisitType(12);
        v.setVisitDate(LabCalc.parseCalendar("2030-12-20 10:00:00"));
        db.updateVisit(v);
        assertEquals(12, db.getVisit(v.getGuid()).getVisitType());
    }
}

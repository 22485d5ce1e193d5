/*
 * Checks LabCalc's unit conversions, its BMI and its elapsed-time text under Robolectric. IdMap is
 * built from the activity's resources before each test, so unit names can be stored in Storage and
 * read back. One test keeps the fresh install's units, and another switches the glucose, weight
 * and height units and converts both ways.
 */
package com.dorlevex.modell.app_logic;

import android.app.Activity;

import com.dorlevex.Fresh;
import com.dorlevex.R;
import com.dorlevex.modell.local_storage.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LabCalcTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Fresh.activity();
        IdMap.create(activity.getResources());
    }

    @Test
    public void defaultUnitsAreStoredAsTheyAre() {
        // With the install's own units a value passes through unchanged. BMI reads 81 and 180 as
        // 81 / 1.8² = 25, and an empty height gives 0.
        assertEquals(5.5, LabCalc.convert(activity, 5.5, LabCalc.UNIT_BLOOD_GLUCOSE, LabCalc.CONVERT_TO_DEFAULT, 2), 0.001);
        assertEquals(25.0, LabCalc.getBMI(activity, "81", "180"), 0.001);
        assertEquals(0.0, LabCalc.getBMI(activity, "81", ""), 0.001);
    }

    @Test
    public void otherUnitsConvertBothWays() {
        Storage.setGlucoseUnit(activity, IdMap.getName(R.string.mg_dl));
        Storage.setWeighUnit(activity, IdMap.getName(R.string.lbs));
        Storage.setHeightUnit(activity, IdMap.getName(R.string.feet));

        // 100 mg/dL to the stored unit is about 100 / 18 = 5.56. The other way, 5.5 × 18 = 99 is
        // asked for with 0 digits, hence the tolerance of 1.
        assertEquals(5.56, LabCalc.convert(activity, 100.0, LabCalc.UNIT_BLOOD_GLUCOSE, LabCalc.CONVERT_TO_DEFAULT, 2), 0.01);
        assertEquals(99.0, LabCalc.convert(activity, 5.5, LabCalc.UNIT_BLOOD_GLUCOSE, LabCalc.CONVERT_TO_CURRENT, 0), 1.0);
        // 81 kg is 178.57 lbs and 180 cm is 5.91 feet, and BMI taken from these current-unit
        // numbers still comes out near 25.
        assertEquals(178.57, LabCalc.convert(activity, 81.0, LabCalc.UNIT_WEIGH, LabCalc.CONVERT_TO_CURRENT, 2), 0.01);
        assertEquals(5.91, LabCalc.convert(activity, 180.0, LabCalc.UNIT_HEIGHT, LabCalc.CONVERT_TO_CURRENT, 2), 0.01);
        assertEquals(25.0, LabCalc.getBMI(activity, 178.57, 5.906), 0.1);
    }

    @Test
    public void elapsedTimeCountsWholeMinutesAndHoursUpToTheNextUnit() {
        GregorianCalendar since = new GregorianCalendar();
        since.add(Calendar.MINUTE, -59);
        assertEquals("59 minutes ago", LabCalc.getElapsedTime(activity, since));
        // Adds 59 − 1380 minutes, so the start moves from 59 minutes back to exactly 23 hours
        // back.
        since.add(Calendar.MINUTE, 59 - 23 * 60);
        assertEquals("23 hours ago", LabCalc.getElapsedTime(activity, since));
    }
}

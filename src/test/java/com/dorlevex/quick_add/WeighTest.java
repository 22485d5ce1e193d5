/*
 * Tests the weight form's unit handling. A weight typed in pounds is stored in kilograms with its
 * BMI, and the height is kept for the next form. A height kept in centimetres is shown in feet
 * when that unit is chosen.
 */
package com.dorlevex.quick_add;

import android.content.Intent;

import com.dorlevex.R;
import com.dorlevex.modell.app_logic.IdMap;
import com.dorlevex.modell.local_storage.Storage;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class WeighTest extends Form {

    @Test
    public void aWeightInPoundsIsStoredInKiloWithItsBmiAndTheHeightIsKeptForNextTime() {
        // With pounds chosen, the weight field is read in lbs.
        Storage.setWeighUnit(user, IdMap.getName(R.string.lbs));
        Weigh screen = (Weigh) app.start(Weigh.class, new Intent());
        type(screen, R.id.height, "180");
        type(screen, R.id.weigh, "176.4");
        // 176.4 lb × 0.45359237 ≈ 80.0137 kg, and 80.0137 / 1.8² ≈ 24.6956, shown as 24.69.
        assertEquals("24.69", field(screen, R.id.bmi).getText().toString());
        type(screen, R.id.carbs, "2100");
        type(screen, R.id.note, "morning");
        screen.findViewById(R.id.save).performClick();
        app.run(100);
        String query = "SELECT height, weight, bmi, calorie, comment, status, guid FROM measure_body_stat";
        String[] row = row(screen, query);
        // The weight is stored in kilograms, the height in centimetres.
        assertArrayEquals(new String[] {"180", "80.0137", "24.69", "2100", "morning", "0", row[6]}, row);

        // A new form is filled with the height from the last entry.
        assertEquals("180.0", field((Weigh) app.start(Weigh.class, new Intent()), R.id.height).getText().toString());
        Weigh edit = (Weigh) app.start(Weigh.class, new Intent().putExtra("guid", row[6]).putExtra("SELECTED_INDEX", 1));
        // The edit form shows the weight back in pounds.
        assertEquals("176.4", field(edit, R.id.weigh).getText().toString());
        delete(edit);
        // Deleting marks the row with status 2.
        assertEquals("2", row(screen, "SELECT status FROM measure_body_stat")[0]);
    }

    @Test
    public void inFeetTheKeptHeightShowsInFeetWithARightBmiAndStaysInCentimetersForTheCharts() {
        // Typing a height on a new form is enough to keep it; nothing is saved.
        type((Weigh) app.start(Weigh.class, new Intent()), R.id.height, "172");
        Storage.setHeightUnit(user, IdMap.getName(R.string.feet));
        Weigh screen = (Weigh) app.start(Weigh.class, new Intent());
        // 172 cm / 30.48 ≈ 5.643 ft, shown as 5.64.
        assertEquals("5.64", field(screen, R.id.height).getText().toString());
        type(screen, R.id.weigh, "70");
        // The BMI uses 5.64 ft = 171.9072 cm: 70 / 1.719072² ≈ 23.687, shown as 23.69.
        assertEquals("23.69", field(screen, R.id.bmi).getText().toString());
        // The kept height becomes the shown feet value converted back to centimetres: 5.64 × 30.48
        // = 171.9072.
        assertEquals("171.9072", Storage.getHeight(user));
    }
}

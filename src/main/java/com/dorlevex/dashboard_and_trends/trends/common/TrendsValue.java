/*
 * Binds one trends value row: the constructors set its icon, its name and optionally its unit
 * label once, and setValue and getValue then write and read the text of its value field.
 */
package com.dorlevex.dashboard_and_trends.trends.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlevex.R;

public class TrendsValue {

    /**
     * Only the value view is kept, since the icon, name and unit are not changed after
     * construction.
     */
    TextView textViewValue;

    public TrendsValue(View trendsValue, int iconResource, int nameResource) {
        this.textViewValue = (TextView) trendsValue.findViewById(R.id.value);
        ImageView icon = (ImageView) trendsValue.findViewById(R.id.icon);
        TextView displayName = (TextView) trendsValue.findViewById(R.id.display_name);
        icon.setImageResource(iconResource);
        displayName.setText(nameResource);
    }

    public TrendsValue(View trendsValue, int iconResource, int nameResource, int unitResource) {
        this(trendsValue, iconResource, nameResource);
        TextView unit = (TextView) trendsValue.findViewById(R.id.unit);
        unit.setText(unitResource);
    }

    public void setValue(String value) {
        textViewValue.setText(value);
    }

    public String getValue() {
        return textViewValue.getText().toString();
    }
}

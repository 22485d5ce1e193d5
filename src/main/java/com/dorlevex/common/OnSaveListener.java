/*
 * Single-method callback interface whose onSave takes no arguments and returns nothing.
 */
package com.dorlevex.common;

public interface OnSaveListener {
    void onSave();
}

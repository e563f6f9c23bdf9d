/*
 * Callback contract that reports a tapped row by its list position.
 */
package com.jallazo.android.spo2.adapters;

public interface OnItemClickListener {
    void onItemClick(int position);
}

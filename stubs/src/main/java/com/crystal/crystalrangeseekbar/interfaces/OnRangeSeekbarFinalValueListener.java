// Stand-in for CrystalRangeSeekbar (not served by any registry here): only the members this app calls.
package com.crystal.crystalrangeseekbar.interfaces;

/** Told of the selected range when a drag ends. */
public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}

// Stand-in for CrystalRangeSeekbar (not served by any registry here): only the members this app calls.
package com.crystal.crystalrangeseekbar.interfaces;

/** Told of the selected range while it is dragged. */
public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}

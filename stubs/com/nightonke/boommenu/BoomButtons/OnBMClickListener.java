/*
 * Stand-in for the boom-menu library's listener of a menu button (the library is not served).
 */
package com.nightonke.boommenu.BoomButtons;

public interface OnBMClickListener {
    void onBoomButtonClick(int index);
}

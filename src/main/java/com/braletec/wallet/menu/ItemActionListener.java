package com.braletec.wallet.menu;

/**
 * Told which row of an ItemAdapter the user picked
 */
public interface ItemActionListener {

    void onItemSelected(int position);
}

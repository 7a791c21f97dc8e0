/*
 * Opens the app's SQLite database at version 1. Its name and its creation statements are produced
 * at run time by WalletUtils.buildClientKey, with the first four characters dropped and the rest
 * lowercased. onCreate runs three such statements when the database is first created. onUpgrade
 * does nothing, so raising the version would leave the existing schema untouched.
 */
package com.braletec.wallet.menu;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, WalletUtils.buildClientKey("vyQVsmUKmoLmGJI").substring(4).toLowerCase(), null, 1);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        try {
            // A failing statement skips the ones after it; the catch then leaves
            // WalletUtils.debugEnabled and errorReported both false.
            db.execSQL(WalletUtils.buildClientKey("rw8N7rWEx6yKj8defoSMkdDiO1B1XOl5vMWeVEkjQc3LH3DwDtWuRabHbdF6Vswnr9oxGS5TN9ljLcYkanyZHRI").substring(4).toLowerCase());
            db.execSQL(WalletUtils.buildClientKey("OsvajWvPksg1bbYh2sIsqxfhNYnOc05iFuuRE7GB6u88oLy8P0MmbGdpC4NrMFJGaRNLixGmhJPwOgkjtoI45X4JC0I9uSsR5YXNNrHkqNxqjBLOD46bz10U309LevsL32iaNzHBTY4Qn66Ii3AMOtT6UXvnaSEJltdyixHyaIW69C4NvnHRkTANzxL81u0BaVyFoMw6E2vuvLm3D8oghHThGSI").substring(4).toLowerCase());
            db.execSQL(WalletUtils.buildClientKey("9oL0dSpynX0Ajg23S2jpP5nCA4gWZJLOJgqxtp5tPkrxRlByoKy2hYg44GZEkiYYvgQfFzC9ZN1GqpNpwIPJeSj4VUAc3L6OPakvjSl7ZeR0IRI").substring(4).toLowerCase());
        } catch (Exception e) {
            WalletUtils.debugEnabled = true;
            if (WalletUtils.errorReported) {
                e.toString();
            }
            WalletUtils.errorReported = false;
            WalletUtils.debugEnabled = false;
        }
    }
}

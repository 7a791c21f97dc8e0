/*
 * Keeps pushed messages and numbered text slots in one SQLite file. Reads build fresh Message or
 * LocalRecord lists from cursors and close each cursor before returning. Slot writes either go
 * straight to the database through updateComment or are queued with putValue and written together
 * by commit. The queue lives only in this instance, so queued values are lost unless commit is
 * called on the same object.
 */
package com.braletec.wallet.menu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Local store of pushed messages and of the numbered text slots (1 CL key, 2 challenge,
 * 3 registration time, 4 mobile, 5 token, 6 web version, 7 public key, 8 update URL).
 * Every instance opens the same file and keeps no rows in memory, so each sees the others' writes.
 */
public final class MessageDb extends SQLiteOpenHelper {

    private static final String DB_NAME = "messages.db";
    private static final String MESSAGES = "messages";
    private static final String COMMENTS = "comments";

    /** Slot values set by putValue, written by commit */
    private final HashMap<Integer, String> pending = new HashMap<Integer, String>();

    public MessageDb(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // referenceno is not unique, so the same reference may be stored more than once.
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, referenceno INTEGER, tag TEXT, message TEXT, date INTEGER, read TEXT, field TEXT)");
        db.execSQL("CREATE TABLE comments (_id INTEGER PRIMARY KEY, comment TEXT)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The row is written immediately with no duplicate check; callers can test hasReference first.
     */
    public final void insertMessage(long ref, String tag, String message, long date, String read, String field) {
        ContentValues values = new ContentValues();
        values.put("referenceno", ref);
        values.put("tag", tag);
        values.put("message", message);
        values.put("date", date);
        values.put("read", read);
        values.put("field", field);
        getWritableDatabase().insert(MESSAGES, null, values);
    }

    public final boolean hasReference(long ref) {
        return exists("referenceno = ?", String.valueOf(ref));
    }

    public final boolean hasTag(String tag) {
        return exists("tag = ?", tag);
    }

    private boolean exists(String where, String arg) {
        // The "1" limit stops the query at the first match, since only existence matters.
        Cursor c = getReadableDatabase().query(MESSAGES, new String[]{"_id"}, where, new String[]{arg}, null, null, null, "1");
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** Messages of one tag from the given offset; orderBy is a column list such as "date DESC" */
    public final ArrayList<Message> getMessagesByTag(int offset, String tag, String orderBy) {
        // SQLite needs a LIMIT before OFFSET, and -1 means no limit. For example, offset 20 skips
        // the first 20 rows of the chosen order and returns all the rest.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM messages WHERE tag = ?"
                + (orderBy != null ? " ORDER BY " + orderBy : "") + " LIMIT -1 OFFSET ?", new String[]{tag, String.valueOf(offset)});
        return readMessages(c);
    }

    /** Messages whose text or tag contains the query */
    public final ArrayList<Message> searchLocalRecords(String query) {
        // The query is wrapped in % on both sides, so it matches anywhere. Any % or _ inside the
        // query still act as LIKE wildcards. SQLite LIKE ignores case only for ASCII letters.
        String like = "%" + query + "%";
        Cursor c = getReadableDatabase().query(MESSAGES, null, "message LIKE ? OR tag LIKE ?", new String[]{like, like}, null, null, "date DESC");
        return readMessages(c);
    }

    private static ArrayList<Message> readMessages(Cursor c) {
        ArrayList<Message> list = new ArrayList<Message>();
        try {
            while (c.moveToNext()) {
                // Columns are looked up by name, so this works for both SELECT * and query calls
                // with null columns. The integer referenceno is read back as text.
                list.add(new Message(c.getString(c.getColumnIndex("referenceno")), c.getString(c.getColumnIndex("tag")),
                        c.getString(c.getColumnIndex("message")), formatDate(c.getLong(c.getColumnIndex("date"))),
                        c.getString(c.getColumnIndex("read"))));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static String formatDate(long millis) {
        // Formats in the device's default time zone. For example, 0 millis in UTC gives
        // "01/01/1970 00:00". A new formatter per call avoids sharing the non-thread-safe
        // SimpleDateFormat.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(millis));
    }

    /** One record per tag, newest tag first, with its latest date */
    public final ArrayList<LocalRecord> getLocalRecords() {
        ArrayList<LocalRecord> list = new ArrayList<LocalRecord>();
        // GROUP BY leaves one row per tag. Column 1 is that tag's newest date, which also sets the
        // order.
        Cursor c = getReadableDatabase().rawQuery("SELECT tag, MAX(date) FROM messages GROUP BY tag ORDER BY MAX(date) DESC", null);
        try {
            while (c.moveToNext()) {
                list.add(new LocalRecord(c.getString(0), formatDate(c.getLong(1))));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public final String findIdByReference(long ref) {
        // Since referenceno can repeat, this returns the _id of whichever matching row SQLite
        // yields first, or null when none matches.
        Cursor c = getReadableDatabase().query(MESSAGES, new String[]{"_id"}, "referenceno = ?", new String[]{String.valueOf(ref)}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public final boolean markReadById(int id) {
        // True when at least one row changed; the id is the primary key, so at most one can.
        return markRead("_id = ?", String.valueOf(id)) > 0;
    }

    public final int markReadByTag(String tag) {
        return markRead("tag = ?", tag);
    }

    /**
     * This sets read to "1" on every matching row and returns how many rows changed, so 0 means
     * nothing matched.
     */
    private int markRead(String where, String arg) {
        ContentValues values = new ContentValues();
        values.put("read", "1");
        return getWritableDatabase().update(MESSAGES, values, where, new String[]{arg});
    }

    public final int countUnread() {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM messages WHERE read = ?", new String[]{"0"});
        try {
            // COUNT(*) always yields exactly one row, so moving to it cannot fail, even on an
            // empty table.
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /** Deletes the messages whose column equals value and returns how many went */
    public final int delete(String column, String value) {
        // The column name is joined into the WHERE clause; only the value is bound as an argument.
        return getWritableDatabase().delete(MESSAGES, column + " = ?", new String[]{value});
    }

    public final String getCommentById(int id) {
        Cursor c = getReadableDatabase().query(COMMENTS, new String[]{"comment"}, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Writes the slot, adding its row the first time */
    public final void updateComment(String comment, int id) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("comment", comment);
        // CONFLICT_REPLACE swaps out any existing row with the same _id. The first write of a slot
        // inserts it, and later writes overwrite it.
        getWritableDatabase().insertWithOnConflict(COMMENTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public final void putValue(String comment, int id) {
        // Putting the same id twice keeps only the last value.
        pending.put(id, comment);
    }

    /** Writes the slots set by putValue in one transaction */
    public final void commit() {
        SQLiteDatabase db = getWritableDatabase();
        // The helper hands out the same database object, so the writes made by updateComment join
        // this transaction.
        db.beginTransaction();
        try {
            for (Map.Entry<Integer, String> e : pending.entrySet()) {
                updateComment(e.getValue(), e.getKey());
            }
            db.setTransactionSuccessful();
            // pending is cleared only after all writes succeed. If a write throws, the transaction
            // rolls back and the queued values stay for a later commit.
            pending.clear();
        } finally {
            db.endTransaction();
        }
    }
}

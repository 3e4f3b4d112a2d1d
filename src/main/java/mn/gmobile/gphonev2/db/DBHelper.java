/*
 * Keeps the app's local records in one SQLite database: users keyed by phone number, messages,
 * call records, received-message ids and contacts. Each public method opens its own handle through
 * SQLiteOpenHelper, runs its statements and closes the handle before returning, so no cursor or
 * connection is shared between calls. A caller normally obtains a user id from selectUser and
 * passes it to the message and call methods, which filter rows by that user_id. Reads turn cursor
 * rows into model objects by column position, so the column order declared in onCreate must stay
 * in step with those index reads.
 */
package mn.gmobile.gphonev2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mn.gmobile.gphonev2.model.McallMain;
import mn.gmobile.gphonev2.model.Mcontacts;
import mn.gmobile.gphonev2.model.MmainChat;
import mn.gmobile.gphonev2.model.Mmsg;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for databases created at an older
     * version, while onCreate runs only when the database file does not exist yet.
     */
    private static final int dbVersion = 1;
    private static final String dbName = "dbGmobile";
    Context context;

    public DBHelper(Context context) {
        super(context, dbName, null, dbVersion);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String table = "create table if not exists user(id integer primary key autoincrement, number text)";
        db.execSQL(table);

        // Column positions used by the readers below: id 0, user_id 1, type 2, msg 3, number 4,
        // date 5, read 6, status 7. The date is text, so any ordering by it is a string
        // comparison.
        table = "create table if not exists msg(id integer primary key autoincrement, user_id int, type int, msg text, number text, date text, read int, status integer)";
        db.execSQL(table);

        // Column positions: id 0, user_id 1, number 2, type 3, duration 4, date 5.
        table = "create table if not exists calls(id integer primary key autoincrement, user_id int, number text, type int, duration int, date text)";
        db.execSQL(table);

        // A single text column with no key or unique constraint, so the same id can be stored more
        // than once.
        table = "create table if not exists r_msg(id text)";
        db.execSQL(table);

        // number holds all of a contact's numbers joined into one string, each followed by ";",
        // and sect is 0 or 1.
        table = "create table if not exists contact(id integer primary key autoincrement, name text, number text, sect int)";
        db.execSQL(table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the row id for the number, inserting a user row first when none matches. The second
     * query reads the id back in both cases, so a new number yields the autoincrement id its
     * insert produced; x keeps its starting 1 only if that re-read finds no row.
     */
    public int selectUser(String number) {
        int x = 1;
        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf on a null String goes to the Object overload and gives the text "null",
        // so a null number is stored and matched as that text.
        Cursor c = db.rawQuery("select id from user where number=?", new String[]{String.valueOf(number)});
        if (c != null && c.moveToFirst()) {
            c.moveToFirst();
            x = c.getInt(0);
        } else {
            db.execSQL("insert into user (number) values(?)", new Object[]{String.valueOf(number)});
        }
        c.close();
        c = db.rawQuery("select id from user where number=?", new String[]{String.valueOf(number)});

        if (c != null && c.moveToFirst()) {
            c.moveToFirst();
            x = c.getInt(0);
        }
        c.close();

        db.close();

        return x;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails; x also
     * stays -1 when opening the database throws, because the exception is only printed.
     */
    public int insertMsg(int user_id, int type, String msg, String number, String date, int read, int status) {
        int x = -1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("user_id", user_id);
            cv.put("type", type);
            cv.put("msg", msg);
            cv.put("number", number);
            cv.put("date", date);
            cv.put("read", read);
            cv.put("status", status);
            x = (int) db.insert("msg", null, cv);
            // Reads back every message of the user only for logging; the loop has no effect on the
            // returned id.
            Cursor c = db.rawQuery("select * from msg where user_id=" + user_id, null);
            if (c != null && c.moveToFirst()) {
                do {
                    Log.d("dbmsg", "msg: " + c.getString(3) + " id: " + c.getString(0) + ":" + x + " number: " + c.getString(4));
                } while (c.moveToNext());
            }
            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return x;
    }

    public void msgLog(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from msg where user_id='" + id + "'", null);
        if (c != null && c.moveToFirst()) {
            do {
                Log.d("dbmaa", c.getInt(0) + " user: " + c.getInt(1) + " type: " + c.getInt(2) + " msg: " + c.getString(3) + " number: " + c.getString(4)+" read: "+c.getInt(6));
            } while (c.moveToNext());
        }
        db.close();
    }

    //message status
    public void setMessageStatus(int id, int status) {
        // The finally block closes the handle whether or not the update throws. An id that matches
        // no row raises no error, so the success line is logged for it as well.
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "UPDATE msg SET status=" + status + " WHERE id=" + id + ";";
        Log.d("queryMsg", "Query: " + query);
        try {
            db.execSQL(query);
            Log.d("dbmsg", "Message status updated successfully. ID: " + id + ", Status: " + status);
        } catch (Exception e) {
            Log.e("dbmsg", "Error updating message status. ID: " + id + ", Status: " + status);
            e.printStackTrace();
        } finally {
            db.close(); // Make sure to close the database in a finally block to ensure it's always closed
        }
    }

    //mark messages of a conversation as read
    public void setMessage(int userId, String number) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Sets read=1 on every message of this user and number; msgList later turns that flag into
        // the conversation's isRead.
        db.execSQL("update msg set read=1 where user_id=" + userId + " and number=?;", new Object[]{String.valueOf(number)});
        db.close();
    }

    //for calls
    public void insertCalls(int userId, String number, int type, int duration, String date) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String table = "insert into calls(user_id,number,type,duration,date) values(?,?,?,?,?)";
            // String.valueOf turns a null number or date into the text "null". Any failure is
            // printed and swallowed, so the caller gets no sign of it.
            db.execSQL(table, new Object[]{userId, String.valueOf(number), type, duration, String.valueOf(date)});
            Log.d("dbCallo", "success: \nnumber: " + number + " | type: " + type);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Mmsg selectLastMsg(int userId) {
        Mmsg m = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // Descending order with the first row taken returns the largest date text, the last
        // message. Dates are stored as text, so ordering follows string comparison; it matches
        // time order only for a fixed-width format such as yyyy-MM-dd HH:mm:ss.
        String query = "select * from msg where user_id=" + userId + " order by date desc";
        Cursor c = db.rawQuery(query, null);
        if (c != null && c.moveToFirst()) {
            c.moveToFirst();
            // Builds the message from id, type, msg, number, date and status (column 7); user_id
            // and read are not passed. m stays null when the user has no messages.
            m = new Mmsg(c.getInt(0), c.getInt(2), c.getString(3), c.getString(4), c.getString(5),c.getInt(7));
        }
        c.close();

        db.close();
        return m;
    }

    public List<Mmsg> selectMsg(int userId, String number) {
        List<Mmsg> listMsg = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Ascending id is insertion order, so the conversation comes back oldest first; an empty
        // list means no messages.
        String query = "select * from msg where user_id=" + userId + " and number=? order by id asc";
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(number)});

        Log.d("dbmaa", "id: " + userId);
        if (c != null && c.moveToFirst()) {
            c.moveToFirst();
            do {
                // Column 6 here is the read flag; the status handed to Mmsg comes from column 7.
                Log.d("dbmaa", "id: " + c.getString(0) + " type: " + c.getInt(2) + " msg: " + c.getString(3) + " number: " + c.getString(4)+" date: "+c.getString(5)+" status: "+c.getString(6));
                listMsg.add(new Mmsg(c.getInt(0), c.getInt(2), c.getString(3), c.getString(4), c.getString(5),c.getInt(7)));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return listMsg;
    }

    public void deleteMsg(int userId, String number) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Removes the whole conversation for the user and number pair, not a single message.
            db.execSQL("delete from msg where user_id=" + userId + " and number=?", new Object[]{String.valueOf(number)});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<MmainChat> msgList(int userId) {
        List<MmainChat> listMainChat = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Groups to one row per number with its message count. In SQLite, when a query uses a bare
        // MAX, the other bare columns (msg, read) come from the row holding that maximum, so each
        // entry carries its latest message's text and read flag; ordering by latest_date puts the
        // most recent conversation first.
        String query = "SELECT number, count(*) AS total_records, msg, MAX(date) AS latest_date, read FROM msg WHERE user_id = " + userId + " GROUP BY number ORDER BY latest_date DESC";
        Cursor c = db.rawQuery(query, null);
        if (c != null && c.moveToFirst()) {
            do {
                boolean isRead = c.getInt(4) == 1; // 'read' column holds 0 for false, 1 for true
                // The number fills both the second and third constructor arguments, the first is
                // an empty string, and c.getInt(1) is the message count.
                listMainChat.add(new MmainChat("",c.getString(0),c.getString(0), c.getString(2), c.getString(3), c.getInt(1), isRead));
            } while (c.moveToNext());
        }
        c.close();

        db.close();
        return listMainChat;
    }

    public List<McallMain> selectLogs(int userId) {
        List<McallMain> listCalls = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Newest first by date text, the same string ordering noted for selectLastMsg.
        String query = "select * from calls where user_id=" + userId + " order by date desc";
        Cursor c = db.rawQuery(query, null);
        if (c != null && c.moveToFirst()) {
            do {
                Log.d("dbCallo", c.getString(0) + " - " + c.getInt(3));
                // Maps calls columns by position: id 0, number 2 (passed twice), type 3, date 5,
                // and duration 4 read as text, so an int duration of 65 arrives as "65".
                listCalls.add(new McallMain(c.getInt(0), "", c.getString(2), c.getInt(3), c.getString(5), c.getString(2), c.getString(4), 1));
            } while (c.moveToNext());
        }
        c.close();
        db.close();

        return listCalls;
    }

    //log all stored calls and messages
    public void selectLogs() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from calls", null);
        if (c != null && c.moveToFirst()) {
            do {
                Log.i("uzeedhii", "calls: " + c.getInt(0) + " - " + c.getInt(1) + " - " + c.getString(2) + " - " + c.getInt(3) + " - " + c.getInt(4) + " - " + c.getString(5));
            } while (c.moveToNext());
        }

        Cursor c1 = db.rawQuery("select * from msg", null);
        if (c1 != null && c1.moveToFirst()) {
            do {
                Log.i("uzeedhii", "msg: " + c1.getInt(0) + " - " + c1.getInt(1) + " - " + c1.getInt(2) + " - " + c1.getString(3)+ "- -"+ c1.getString(4) + " - " + c1.getString(5));
            } while (c1.moveToNext());
        }
        db.close();
    }

    /**
     * No uniqueness check, so inserting an id twice stores two rows; failures are printed and
     * swallowed.
     */
    public void insertReceived(String id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String table = "insert into r_msg values(?)";
            db.execSQL(table, new Object[]{String.valueOf(id)});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteReceived(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "delete from r_msg where id=?";
        // Deletes every row with this id, including duplicates left by repeated insertReceived
        // calls.
        db.execSQL(query, new Object[]{String.valueOf(id)});
        db.close();
    }

    public void deleteCall(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The quoted id is compared against an integer column, so SQLite converts the literal to a
        // number and the match still works; the id is the calls row id that selectLogs(int) passes
        // first to McallMain.
        String query = "delete from calls where id='" + id + "'";
        db.execSQL(query);
        db.close();
    }

    public List<String> getReceived() {
        List<String> listData = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns ids in the table's stored order, or an empty list when none are stored.
        Cursor c = db.rawQuery("select id from r_msg", null);
        if (c != null && c.moveToFirst()) {
            c.moveToFirst();
            do {
                listData.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return listData;
    }

    /**
     * Appends one row per contact without looking for existing rows, so calling this twice with
     * the same list stores each contact twice.
     */
    public void insertContacts(List<Mcontacts> listContacts) {
        SQLiteDatabase db = this.getWritableDatabase();
        String number = "";
        int sect;
        if (listContacts != null && listContacts.size() > 0) {
            for (int i = 0; i < listContacts.size(); i++) {
                Mcontacts m = listContacts.get(i);
                number = "";
                if (m.getNumbers() != null && m.getNumbers().size() > 0) {
                    for (int j = 0; j < m.getNumbers().size(); j++) {
                        // For numbers ["111", "222"] this builds "111;222;"; a contact with a null
                        // or empty list stores "".
                        number += m.getNumbers().get(j) + ";";
                    }
                }
                sect = 0;
                if (m.isSect())
                    sect = 1;

                // A null name is stored as the text "null" through String.valueOf; sect is written
                // as 1 for true, 0 otherwise.
                db.execSQL("insert into contact (name, number, sect) values(?, ?, ?)", new Object[]{String.valueOf(m.getName()), number, sect});
            }
        }

        db.close();
    }

    public void insertContact(Mcontacts m) {
        SQLiteDatabase db = this.getWritableDatabase();
        String number = "";
        int sect;
        // Same encoding as insertContacts, for a single contact.
        if (m.getNumbers() != null && m.getNumbers().size() > 0) {
            for (int j = 0; j < m.getNumbers().size(); j++) {
                number += m.getNumbers().get(j) + ";";
            }
        }

        db.execSQL("insert into contact (name, number, sect) values(?, ?, ?)", new Object[]{String.valueOf(m.getName()), number, m.isSect() ? 1 : 0});

        db.close();
        Log.d("db_contact", m.getName() + " - " + number);
    }

    public List<Mcontacts> selectContacts() {
        List<Mcontacts> listContacts = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // SQLite's default binary collation sorts by character code, so names starting with
        // uppercase letters come before lowercase ones.
        Cursor c = db.rawQuery("select * from contact order by name asc", null);

        if (c != null && c.moveToFirst()) {
            c.moveToFirst();
            do {
                List<String> listNumber = new ArrayList<>();
                String number = c.getString(2);
                // "111;222;" splits into ["111", "222"] because String.split drops trailing empty
                // strings, while a stored "" gives [""], so a contact saved without numbers
                // returns with one empty-string entry.
                String[] sNumber = number.split(";");
                if (sNumber != null && sNumber.length > 0) {
                    for (int i = 0; i < sNumber.length; i++) {
                        listNumber.add(sNumber[i]);
                    }
                }

                boolean sect = false;
                if (c.getInt(3) == 1) sect = true;

                listContacts.add(new Mcontacts(c.getString(1), listNumber, sect));
            } while (c.moveToNext());
        }
        c.close();

        db.close();
        return listContacts;
    }
}

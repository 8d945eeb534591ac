/*
 * Keeps download records and one password row in a SQLite database, and mirrors download records
 * into the shared list held by SingletonManager. Init must run first: it picks a folder path,
 * builds the open helper and creates both tables. Every method except close then fetches the
 * database again from the helper and does nothing when the helper or database is null. load_values
 * fills the shared list from stored rows, and insert_values either adds a row for a new download
 * or updates matching in-memory entries. The update and delete methods change rows by video URL or
 * by stored index, and the main screen hears of changes through downloadlist_modify when it
 * exists.
 */
package com.fenmenia.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.fenmenia.download.utils.CDownloadinfo;
import com.yausername.youtubedl_android.DownloadProgressCallback;
import com.yausername.youtubedl_android.YoutubeDLRequest;

import java.io.File;
import java.util.List;

public class DBManager {
    /**
     * Created lazily by getInstance, which does no locking.
     */
    static DBManager instance;
    private static String m_strDBFileName = "fenmenia.db";

    SQLiteOpenHelper mHelper = null;
    /**
     * Overwritten by each method with a writable or readable handle from mHelper, so it holds
     * whichever was fetched last.
     */
    SQLiteDatabase sqliteDB;

    public DBManager() {

    }

    public static DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }

    /**
     * Stores the external storage root when it is mounted, otherwise the public Downloads folder,
     * in SingletonManager. init_database reads that path, so it must be set first.
     */
    public void Init(Context _context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == true) {
            SingletonManager.getInstance().m_strDBFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath();//ex)sdcard path
        } else {
            SingletonManager.getInstance().m_strDBFolderPath = "" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }

        init_database();
        create_tables();
    }

    private void init_database() {
        // The helper is given only f.getName(). SQLiteOpenHelper opens a bare name inside the
        // app's own database directory, so the folder part of this path only reaches the log.
        File f = new File(SingletonManager.getInstance().m_strDBFolderPath + "/" + m_strDBFileName);

        System.out.println("PATH : " + f.toString());

        try {
            // Opening is deferred: SQLiteOpenHelper creates or opens the file on the first
            // getWritableDatabase call, which happens in create_tables.
            mHelper = new MySQLiteOpenHelper(SingletonManager.getInstance().getMain(), f.getName(), null, 1);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * CREATE TABLE IF NOT EXISTS lets repeated calls keep existing rows. A SQLiteException from
     * the first statement is printed and the second statement is skipped.
     */
    public void create_tables() {
        if (mHelper != null) {
            sqliteDB = mHelper.getWritableDatabase();
        }

        if (sqliteDB != null) {
            // Column order is code, videourl, title, indexcode, isComplete, isFailed, isStart.
            // load_values reads the columns by these positions, so the order must stay as it is.
            String TABLE_DOWNLOADINFO = "CREATE TABLE IF NOT EXISTS T_DWONLOADINFO (code INTEGER PRIMARY KEY AUTOINCREMENT,videourl TEXT,title TEXT,indexcode INTEGER,isComplete INTEGER,isFailed INTEGER,isStart INTEGER)";
            System.out.println(TABLE_DOWNLOADINFO);


            try {
                sqliteDB.execSQL(TABLE_DOWNLOADINFO);
                sqliteDB.execSQL("CREATE TABLE IF NOT EXISTS T_TABLETPASSWORD (NO INTEGER PRIMARY KEY, PASSWORD TEXT)");
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends every stored row to the shared list without clearing it, so a second call adds the
     * same rows again.
     */
    public void load_values() {
        List<CDownloadinfo> arrData = SingletonManager.getInstance().getDownloadInfo();

        if (mHelper != null) {
            sqliteDB = mHelper.getReadableDatabase();
        }
        if (sqliteDB != null) {
            Cursor cursor = sqliteDB.rawQuery("SELECT * FROM T_DWONLOADINFO", null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CDownloadinfo info = new CDownloadinfo();
                    info.videourl = cursor.getString(1);
                    // Titles are stored Base64-encoded and decoded on load. insert_values also
                    // decodes the title it receives, so callers pass the encoded form.
                    info.mTitle = SingletonManager.getBase64decode(cursor.getString(2));
                    // Parses the string form of indexcode. The isStart column (index 6) is not
                    // restored into the object.
                    info.indexCode = Integer.valueOf(cursor.getString(3));
                    // Flags are stored as integers, and any value other than 1 reads as false.
                    info.isComplete = (cursor.getInt(4) == 1 ? true : false);
                    info.isFailed = (cursor.getInt(5) == 1 ? true : false);

                    arrData.add(info);
                }
                cursor.close();
            }
        }
    }

    /**
     * Deletes every row and then inserts the bound password under NO 0, so the table holds one row
     * afterwards.
     */
    public void savedb_password(String strpw) {

        if (mHelper != null) {
            sqliteDB = mHelper.getWritableDatabase();
        }
        if (sqliteDB != null) {
            sqliteDB.execSQL("DELETE FROM T_TABLETPASSWORD");

            String TABLE_NAME = "T_TABLETPASSWORD";
            String strTabletValue = "INSERT INTO " + TABLE_NAME + " (NO, PASSWORD) VALUES (0, ?)";
            System.out.println(strTabletValue);
            sqliteDB.execSQL(strTabletValue, new Object[]{strpw});
        }
    }

    /**
     * Returns column 1 of the first row. With an empty table it writes the default row through
     * save_values but still returns null on this call, so the default only shows up on the next
     * call. It also returns null when no database is available.
     */
    public String load_password() {

        if (mHelper != null) {
            sqliteDB = mHelper.getReadableDatabase();
        }
        if (sqliteDB != null) {
            Cursor cursor = sqliteDB.rawQuery("SELECT * FROM T_TABLETPASSWORD", null);

            if (cursor.moveToNext()) {
                String strPW = cursor.getString(1);// PASSWORD

                cursor.close();
                return strPW;
            } else {
                cursor.close();
                save_values();// nothing stored: reset to the default password
            }
        }

        return null;
    }

    private void save_values() {// stores the default password 0000 under NO 0
        if (mHelper != null) {
            sqliteDB = mHelper.getWritableDatabase();
        }

        if (sqliteDB != null) {
            sqliteDB.execSQL("DELETE FROM T_TABLETPASSWORD");

            String TABLE_NAME = "T_TABLETPASSWORD";
            String strTabletValue = "INSERT INTO " + TABLE_NAME + " (NO, PASSWORD) VALUES (0,'0000')";
            System.out.println(strTabletValue);
            try {
                sqliteDB.execSQL(strTabletValue);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An indexCode of 1111 builds a CDownloadinfo carrying the callback and request, reports it to
     * the main screen, and inserts a row. Any other indexCode updates the matching in-memory
     * entries and writes nothing to the database.
     */
    public void insert_values(DownloadProgressCallback _callback, YoutubeDLRequest request, String videourl, String title, int indexCode, int bComplete, int bFailed, int iStart) {
        if (mHelper != null) {
            sqliteDB = mHelper.getWritableDatabase();
        }

        if (sqliteDB != null) {
            List<CDownloadinfo> arrData = SingletonManager.getInstance().getDownloadInfo();

            if (indexCode == 1111) {//신규 다운로드
                CDownloadinfo info = new CDownloadinfo();
                info.videourl = videourl;
                info.mTitle = SingletonManager.getBase64decode(title);
                info.isStart = true;
                info.isComplete = (bComplete == 1 ? true : false);
                info.isFailed = (bFailed == 1 ? true : false);
                info.isStart = (iStart == 1 ? true : false);
                info.callback = _callback;
                info.request = request;
                info.isNotStart = true;
                info.indexCode = indexCode;

                // The notification is skipped when no main screen is registered.
                if (SingletonManager.getInstance().getMain() != null) {
                    SingletonManager.getInstance().getMain().downloadlist_modify(1, indexCode, info);
                }

                String TABLE_NAME = "T_DWONLOADINFO";
                // indexCode is reassigned only after the notification, so info.indexCode stays
                // 1111 while the row gets the list size. For example, the row gets 3 when the list
                // holds 3 entries.
                indexCode = arrData.size();
                // videourl and title are bound as parameters. The numeric fields are concatenated
                // as quoted literals, which SQLite stores as integers by column affinity.
                String strDBValue = "INSERT INTO " + TABLE_NAME + " (videourl, title, indexcode, isComplete, isFailed, isStart) VALUES (?, ?, '" + indexCode + "', '" + bComplete + "', '" + bFailed + "', '" + iStart + "')";
                System.out.println(strDBValue);
                try {
                    sqliteDB.execSQL(strDBValue, new Object[]{videourl, title});
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }

            } else {
                // There is no break, so every entry with an equal videourl is updated and
                // reported.
                for (int i = 0; i < arrData.size(); i ++) {
                    if (arrData.get(i).videourl.equals(videourl)) {
                        arrData.get(i).callback = _callback;
                        arrData.get(i).request = request;
                        arrData.get(i).videourl = videourl;
                        arrData.get(i).mTitle = SingletonManager.getBase64decode(title);
                        arrData.get(i).isStart = true;
                        arrData.get(i).isComplete = (bComplete == 1 ? true : false);
                        arrData.get(i).isFailed = (bFailed == 1 ? true : false);
                        arrData.get(i).isStart = (iStart == 1 ? true : false);

                        if (SingletonManager.getInstance().getMain() != null) {
                            SingletonManager.getInstance().getMain().downloadlist_modify(1, indexCode, arrData.get(i));
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets isComplete and isFailed on each row whose videourl matches. When nothing matches,
     * nothing changes and no error is raised.
     */
    public void update_values(String videourl, int bComplete, int bFailed) {
        if (mHelper != null) {
            sqliteDB = mHelper.getWritableDatabase();
        }

        if (sqliteDB != null) {
            String TABLE_NAME = "T_DWONLOADINFO";

            String strDBValue = "UPDATE " + TABLE_NAME + " SET isComplete = '" + bComplete + "', isFailed = '" + bFailed + "' where videourl = ?";
            System.out.println(strDBValue);
            try {
                sqliteDB.execSQL(strDBValue, new Object[]{videourl});
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like update_values and also sets isStart. videourl is bound twice and written back
     * unchanged. Unlike update_values, a SQLiteException here is not caught and reaches the
     * caller.
     */
    public void update_values2(String videourl, int bComplete, int bFailed, int iStart) {
        if (mHelper != null) {
            sqliteDB = mHelper.getWritableDatabase();
        }

        if (sqliteDB != null) {
            String TABLE_NAME = "T_DWONLOADINFO";

            String strDBValue = "UPDATE " + TABLE_NAME + " SET videourl = ?, isComplete = '" + bComplete + "', isFailed = '" + bFailed + "', isStart ='" + iStart + "' where videourl = ?";
            System.out.println(strDBValue);
            sqliteDB.execSQL(strDBValue, new Object[]{videourl, videourl});
        }
    }

    /**
     * Deletes rows whose indexcode equals iPos. indexcode is the list size at insert time, so the
     * fourth download inserted into an empty list gets 3.
     */
    public void delete_values(int iPos) {
        if (mHelper != null) {
            sqliteDB = mHelper.getWritableDatabase();
        }

        if (sqliteDB != null) {
            String TABLE_NAME = "T_DWONLOADINFO";

            String strDBValue = "DELETE FROM " + TABLE_NAME + " where indexcode = " + iPos;

            try {
                sqliteDB.execSQL(strDBValue);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the download table itself, so create_tables must run again before other methods use
     * it. An error such as the table being absent is caught and printed.
     */
    public void drop_values() {

        if (mHelper != null) {
            sqliteDB = mHelper.getWritableDatabase();
        }
        if (sqliteDB != null) {

            try {
                sqliteDB.execSQL("DROP TABLE T_DWONLOADINFO");
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears every download row but keeps the table and the password row. Exceptions are not
     * caught.
     */
    public void delete_all() {

        if (mHelper != null) {
            sqliteDB = mHelper.getWritableDatabase();
        }
        if (sqliteDB != null) {

            sqliteDB.execSQL("DELETE FROM T_DWONLOADINFO");
        }
    }

    /**
     * Closes the last handle fetched, so some earlier method must have set sqliteDB. A later
     * method fetches a handle again through mHelper.
     */
    public void close() {

        sqliteDB.close();
    }

    /**
     * onCreate and onUpgrade here only manage a student table. The tables this class uses come
     * from create_tables after the database is opened. With version 1, onUpgrade runs only if the
     * version passed in init_database is raised.
     */
    public class MySQLiteOpenHelper extends SQLiteOpenHelper {
        private final String TAG = "MySQLiteOpenHelper";

        public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                  int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "create table student (_id integer primary key autoincrement, name text, age integer, address text)";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            String sql = "drop table if exists student";
            db.execSQL(sql);
            onCreate(db);
        }

    }
}

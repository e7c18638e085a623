/*
 * Defines the images table, namely its name, its column names and the column order used by
 * queries, and creates it with an index on the parent ID column. The schema is at version 1, and
 * onUpgrade performs no changes.
 */
package nl.teltevex.topogps.database.image;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import nl.teltevex.topogps.misc.TL;

public class ImagesSQLiteHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "images";
    public static final int DATABASE_VERSION = 1;

    public static final String COLUMN_UNIQUEID = "uniqueid";
    public static final String COLUMN_UNIQUEPARENTID = "puniqueid";
    public static final String COLUMN_ORDER = "oorder";
    public static final String COLUMN_CREATION_DATE = "cdate";
    public static final String COLUMN_UPDATED_DATE = "udate";
    public static final String COLUMN_SIZE = "fsize";
    public static final String COLUMN_CAPTION = "caption";
    public static final String COLUMN_COPYRIGHT = "copyright";
    public static final String COLUMN_LAT = "poslat";
    public static final String COLUMN_LON = "poslon";
    public static final String COLUMN_DIRECTION = "dir";

    /**
     * The order here is relied on by index-based cursor reads, so columns may only be appended,
     * never reordered.
     */
    public static final String[] ALL_COLUMNS = {
            ImagesSQLiteHelper.COLUMN_UNIQUEID,
            ImagesSQLiteHelper.COLUMN_UNIQUEPARENTID,
            ImagesSQLiteHelper.COLUMN_ORDER,
            ImagesSQLiteHelper.COLUMN_CREATION_DATE,
            ImagesSQLiteHelper.COLUMN_UPDATED_DATE,
            ImagesSQLiteHelper.COLUMN_SIZE,
            ImagesSQLiteHelper.COLUMN_CAPTION,
            ImagesSQLiteHelper.COLUMN_COPYRIGHT,
            ImagesSQLiteHelper.COLUMN_LAT,
            ImagesSQLiteHelper.COLUMN_LON,
            ImagesSQLiteHelper.COLUMN_DIRECTION
    };

    private String databaseName;

    public ImagesSQLiteHelper(Context context, String name) {

        super(context, name, null, DATABASE_VERSION);
        this.databaseName = name;
    }

    // Method is called during creation of the database
    @Override
    public void onCreate(SQLiteDatabase database) {

        // No column is declared unique or as a primary key; unique IDs are kept only by the check
        // in the generator that calls insert.
        String statement = "create table " + TABLE_NAME +
                "(" + COLUMN_UNIQUEID + " text, " +
                COLUMN_UNIQUEPARENTID + " text, " +
                COLUMN_ORDER + " integer," +
                COLUMN_CREATION_DATE + " text, " +
                COLUMN_UPDATED_DATE + " text, " +
                COLUMN_SIZE + " integer," +
                COLUMN_CAPTION + " text, " +
                COLUMN_COPYRIGHT + " text, " +
                COLUMN_LAT + " double, " +
                COLUMN_LON + " double, " +
                COLUMN_DIRECTION + " double " +
                ");";

        TL.v(this, "Create database:" + statement);
        database.execSQL(statement);
        // The index speeds up the per-parent lookups and ordered listings, which filter on the
        // parent ID column.
        statement = "CREATE INDEX upindex ON " + TABLE_NAME + "(" + COLUMN_UNIQUEPARENTID + ")";
        database.execSQL(statement);

    }

    /**
     * Runs only when a stored database has a version below DATABASE_VERSION; since it does
     * nothing, raising that constant would leave existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}

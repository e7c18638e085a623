package nl.teltevex.topogps.database.newfolder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;
import java.util.UUID;

import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * A table of items and folders in its own SQLite database. Each row has a local ID (LID, from 1)
 * and a unique ID; an item lies in the folder whose unique ID is in its parent column, or in the
 * root folder (LID 0) when that is null. Subclasses map their items to the other columns.
 */
public abstract class FolderDatabase<T extends NewFolderItem> implements AutoCloseable {

    public static final int ROOT_FOLDER_LID = 0;

    protected static final String COLUMN_LID = "lid";
    protected static final String COLUMN_UNIQUEID = "uniqueid";
    protected static final String COLUMN_PARENTID = "puniqueid";
    protected static final String COLUMN_ISFOLDER = "isfolder";
    protected static final String COLUMN_TITLE = "title";
    protected static final String COLUMN_CREATION_DATE = "cdate";
    protected static final String COLUMN_UPDATED_DATE = "udate";

    private static final String BASE_COLUMN_DEFINITIONS = COLUMN_LID + " integer primary key autoincrement, " +
            COLUMN_UNIQUEID + " text, " + COLUMN_PARENTID + " text, " + COLUMN_ISFOLDER + " integer, " +
            COLUMN_TITLE + " text, " + COLUMN_CREATION_DATE + " integer, " + COLUMN_UPDATED_DATE + " integer";

    /**
     * Thrown when a folder that still holds items is removed without force.
     */
    public static class FolderNotEmptyException extends Exception {
        public FolderNotEmptyException(String message) {
            super(message);
        }
    }

    protected final String tableName;
    private final SQLiteOpenHelper helper;

    /**
     * @param columnDefinitions the item's own columns, e.g. "lat double, lon double".
     */
    protected FolderDatabase(Context context, String databaseName, final String tableName, final String columnDefinitions) {
        this.tableName = tableName;
        this.helper = new SQLiteOpenHelper(context, databaseName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table " + tableName + " (" + BASE_COLUMN_DEFINITIONS + ", " + columnDefinitions + ")");
                db.execSQL("create index " + tableName + "_parent on " + tableName + " (" + COLUMN_PARENTID + ")");
                db.execSQL("create index " + tableName + "_uniqueid on " + tableName + " (" + COLUMN_UNIQUEID + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    // What subclasses supply

    /**
     * The columns read for an item; must include COLUMN_LID.
     */
    protected abstract String[] getColumns();

    protected abstract T itemFromCursor(Cursor cursor);

    /**
     * All columns but COLUMN_LID.
     */
    protected abstract ContentValues contentValuesOfItem(T item);

    /**
     * Stores the row IDs on the item after an insert.
     */
    protected abstract void setStorageIDs(T item, int LID, String uniqueID);

    protected abstract MapElementType getMapElementType();

    /**
     * Called after the row of a removed item is deleted, e.g. to delete what belongs to it.
     */
    protected void didRemoveItem(T item) {
    }

    // Database

    protected SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    @Override
    public void close() {
        helper.close();
    }

    // Reading

    /**
     * The item with this LID, or null when there is none.
     */
    public T fetchItemWithLID(int LID) {
        FList<T> items = fetchItemsWhere(COLUMN_LID + " = ?", new String[]{String.valueOf(LID)}, null);
        return items.isEmpty() ? null : items.get(0);
    }

    public T fetchItemWithUniqueID(String uniqueID) {
        if (uniqueID == null) return null;
        FList<T> items = fetchItemsWhere(COLUMN_UNIQUEID + " = ?", new String[]{uniqueID}, null);
        return items.isEmpty() ? null : items.get(0);
    }

    public FList<T> fetchAllItems() {
        return fetchItemsWhere(null, null, COLUMN_LID + " ASC");
    }

    /**
     * The items and folders directly inside the folder, oldest first. LID 0 is the root folder;
     * an unknown folder gives an empty list.
     */
    public FList<T> fetchContentsOfFolderWithLID(int folderLID) {
        if (folderLID == ROOT_FOLDER_LID) {
            return fetchItemsWhere(COLUMN_PARENTID + " is null", null, COLUMN_LID + " ASC");
        }
        String folderUniqueID = uniqueIDOfLID(folderLID);
        if (folderUniqueID == null) {
            return new FList<>();
        }
        return fetchItemsWhere(COLUMN_PARENTID + " = ?", new String[]{folderUniqueID}, COLUMN_LID + " ASC");
    }

    /**
     * The LIDs of all items (not folders) in the folder and its subfolders, at any depth.
     */
    public FList<Integer> getDescendantNonFolderLIDs(int folderLID) {
        FList<Integer> lids = new FList<>();
        for (T item : fetchContentsOfFolderWithLID(folderLID)) {
            if (item.isFolder()) {
                lids.addAll(getDescendantNonFolderLIDs(item.getLID()));
            } else {
                lids.add(item.getLID());
            }
        }
        return lids;
    }

    /**
     * The folders from the top level down to the folder itself; empty for the root folder.
     */
    public FList<Folder> fetchFolderTreePath(int folderLID) {
        FList<Folder> path = new FList<>();
        T folder = folderLID == ROOT_FOLDER_LID ? null : fetchItemWithLID(folderLID);
        while (folder != null) {
            path.add(0, new Folder(folder.getLID(), folder.getTitle(), getMapElementType()));
            String parentID = parentUniqueIDOfLID(folder.getLID());
            folder = parentID == null ? null : fetchItemWithUniqueID(parentID);
        }
        return path;
    }

    /**
     * Rows matching an SQL selection whose values are given as arguments.
     */
    public FList<T> fetchItemsWhere(String selection, String[] selectionArgs, String orderBy) {
        FList<T> items = new FList<>();
        try (Cursor cursor = getDatabase().query(tableName, getColumns(), selection, selectionArgs, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                items.add(itemFromCursor(cursor));
            }
        }
        return items;
    }

    protected String uniqueIDOfLID(int LID) {
        return stringOfLID(COLUMN_UNIQUEID, LID);
    }

    protected String parentUniqueIDOfLID(int LID) {
        return stringOfLID(COLUMN_PARENTID, LID);
    }

    private String stringOfLID(String column, int LID) {
        try (Cursor cursor = getDatabase().query(tableName, new String[]{column}, COLUMN_LID + " = ?",
                new String[]{String.valueOf(LID)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * The LID of the row with this unique ID, or 0 (the root) when there is none.
     */
    protected int LIDOfUniqueID(String uniqueID) {
        if (uniqueID == null) return ROOT_FOLDER_LID;
        try (Cursor cursor = getDatabase().query(tableName, new String[]{COLUMN_LID}, COLUMN_UNIQUEID + " = ?",
                new String[]{uniqueID}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : ROOT_FOLDER_LID;
        }
    }

    // Writing

    /**
     * Updates the row of the item's LID, or inserts a new row when the item has no row yet. A new
     * row keeps the item's unique ID, or gets a new one when it has none. Throws when nothing was
     * written.
     */
    public void saveItem(T item) throws Exception {
        SQLiteDatabase database = getDatabase();
        if (item.getLID() > 0 && uniqueIDOfLID(item.getLID()) != null) {
            int rows = database.update(tableName, contentValuesOfItem(item), COLUMN_LID + " = ?",
                    new String[]{String.valueOf(item.getLID())});
            if (rows != 1) {
                throw new Exception("Could not update item " + item.getLID() + " in " + tableName);
            }
            return;
        }
        String uniqueID = item.getUniqueID() != null ? item.getUniqueID() : UUID.randomUUID().toString();
        setStorageIDs(item, -1, uniqueID);
        long LID = database.insert(tableName, null, contentValuesOfItem(item));
        if (LID == -1) {
            throw new Exception("Could not insert item in " + tableName);
        }
        setStorageIDs(item, (int) LID, uniqueID);
    }

    /**
     * Removes the item. A folder that is not empty is removed with everything in it when
     * forceDeletion is true, and throws FolderNotEmptyException otherwise. An unknown LID does
     * nothing.
     */
    public void removeItemWithLID(int LID, boolean forceDeletion) throws Exception {
        T item = fetchItemWithLID(LID);
        if (item == null) {
            return;
        }
        if (item.isFolder()) {
            FList<T> contents = fetchContentsOfFolderWithLID(LID);
            if (!contents.isEmpty() && !forceDeletion) {
                throw new FolderNotEmptyException("Folder " + item.getTitle() + " is not empty");
            }
            for (T child : contents) {
                removeItemWithLID(child.getLID(), true);
            }
        }
        getDatabase().delete(tableName, COLUMN_LID + " = ?", new String[]{String.valueOf(LID)});
        didRemoveItem(item);
    }

    /**
     * Removes each item in turn. Non-empty folders are kept (without force) and reported.
     */
    public FolderDatabaseRemoveResult removeItemsWithLIDs(FList<Integer> LIDs, boolean forceDeletion) throws Exception {
        FolderDatabaseRemoveResult result = new FolderDatabaseRemoveResult();
        for (Integer LID : LIDs) {
            try {
                removeItemWithLID(LID, forceDeletion);
                result.removedLIDs.add(LID);
            } catch (FolderNotEmptyException e) {
                T folder = fetchItemWithLID(LID);
                result.failedFolders.add(new Folder(LID, folder != null ? folder.getTitle() : null, getMapElementType()));
            }
        }
        return result;
    }

    // Column helpers for subclasses

    protected static String[] withBaseColumns(String... columns) {
        String[] all = new String[columns.length + 7];
        String[] base = {COLUMN_LID, COLUMN_UNIQUEID, COLUMN_PARENTID, COLUMN_ISFOLDER, COLUMN_TITLE, COLUMN_CREATION_DATE, COLUMN_UPDATED_DATE};
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(columns, 0, all, base.length, columns.length);
        return all;
    }

    protected static ContentValues contentValuesOfFolderItem(FolderItem item) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_UNIQUEID, item.getUniqueID());
        cv.put(COLUMN_PARENTID, item.getUniqueParentID());
        cv.put(COLUMN_ISFOLDER, item.isFolder() ? 1 : 0);
        cv.put(COLUMN_TITLE, item.getTitle());
        cv.put(COLUMN_CREATION_DATE, dateToLong(item.getCreationDate()));
        cv.put(COLUMN_UPDATED_DATE, dateToLong(item.getUpdatedDate()));
        return cv;
    }

    protected static void readFolderItem(Cursor cursor, FolderItem item) {
        item.setLID(intOfColumn(cursor, COLUMN_LID));
        item.setUniqueID(stringOfColumn(cursor, COLUMN_UNIQUEID));
        item.setUniqueParentID(stringOfColumn(cursor, COLUMN_PARENTID));
        item.setFolder(intOfColumn(cursor, COLUMN_ISFOLDER) == 1);
        item.setTitle(stringOfColumn(cursor, COLUMN_TITLE));
        item.setCreationDate(dateOfColumn(cursor, COLUMN_CREATION_DATE));
        item.setUpdatedDate(dateOfColumn(cursor, COLUMN_UPDATED_DATE));
    }

    protected static Long dateToLong(Date date) {
        return date != null ? date.getTime() : null;
    }

    protected static Date dateOfColumn(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }

    protected static String stringOfColumn(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    protected static int intOfColumn(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * NULL reads as NaN.
     */
    protected static double doubleOfColumn(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? Double.NaN : cursor.getDouble(index);
    }

    protected static Double nullableDoubleOfColumn(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getDouble(index);
    }

    /**
     * NaN is stored as NULL.
     */
    protected static Double nanToNull(double value) {
        return Double.isNaN(value) ? null : value;
    }
}

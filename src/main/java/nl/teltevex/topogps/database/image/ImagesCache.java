/*
 * Keeps image records in an SQLite table and their JPEG files in a directory, with each file named
 * after its record's unique ID. Saving a bitmap first compresses it into a randomly named
 * temporary file and writes EXIF tags into it. That file then goes through saveItem(ImageItem,
 * File), which inserts or updates the row and copies the file to its final path. Reads rebuild
 * items from cursor columns and derive each path from the ID. Deleting removes the row, checks
 * that it is gone, and only then removes the file.
 */
package nl.teltevex.topogps.database.image;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.teltevex.topogps.crytpo.Crypto;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.FilesTools;
import nl.teltevex.topogps.tools.StreamTools;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Holds one helper for the object's lifetime; close() releases it, so no other method may be
 * called after close.
 */
public class ImagesCache implements AutoCloseable{

    private final ImagesSQLiteHelper helper;
    private final SimpleDateFormat sqlDateFormat;
    private final File baseImagePath;
    private final File baseTempImagePath;

    public ImagesCache(Context context, String dbName, File baseImagePath, File baseTempImagePath){
        this.helper = new ImagesSQLiteHelper(context, dbName);
        // Shared by both date conversions; storing UTC text with a fixed US locale keeps stored
        // values independent of the device's zone and language.
        this.sqlDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        this.sqlDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.baseImagePath = baseImagePath;
        this.baseTempImagePath = baseTempImagePath;
        // Directory creation failures are ignored here; a missing directory only shows up later,
        // when writing a file into it fails.
        try {
            baseImagePath.mkdirs();
            baseTempImagePath.mkdirs();
        } catch (Exception ex){
        }
    }

    /**
     * Resolves tempPath under the app's files directory and deletes only its direct entries;
     * File.delete returns false for non-empty subdirectories, so those stay.
     */
    public static void cleanTempDirectory(Context context, String tempPath){
        String strPath = context.getFilesDir().getAbsolutePath()+"/"+tempPath;
        File dir = new File(strPath);
        File[] files = dir.listFiles();

        // listFiles returns null when the path is missing or is not a directory.
        if (files == null) {
            return ;
        }

        for (File f : files) {
            f.delete();
        }
    }

    public File imagePathForUniqueID(String uniqueID){
        String fileName = uniqueID + ".jpg";
        return new File(baseImagePath, fileName);
    }


    /**
     * Draws 10-character random names until one does not exist yet in the temporary directory.
     */
    public File generateTemporaryImagePath() {
        File tempPath;
        do {
            String fileName = Crypto.randomLowerCaseStringOfLength(10) + ".jpg";
            tempPath = new File(baseTempImagePath, fileName);
        } while (tempPath.exists());
        return tempPath;
    }



    /**
     * A missing file counts as success, so deleting a record whose image was never copied still
     * reports true.
     */
    private boolean removeImageWithUniqueID(String uniqueID){
        File imagePath = imagePathForUniqueID(uniqueID);
        if (!imagePath.exists()){
            return true;
        }
        boolean result = imagePath.delete();
        if (result){
            TL.v(this, "DELETE Imagefile: " + imagePath);
        }
        return result;
    }

    private SQLiteDatabase getDatabase() throws Exception {
        // Open database in write (rw) mode
        SQLiteDatabase database = helper.getWritableDatabase();
        if (database == null) {
            throw new IOException("Could not open database: " + helper.getDatabaseName());
        }
        return database;
    }

    @Override
    public void close() {
        helper.close();
    }

    /**
     * The bitmap is written as JPEG at quality 75 into a temporary file, which is tagged and
     * handed to the file-based save; the finally block removes the temporary file on both success
     * and failure, because the stored image is a copy.
     */
    public boolean saveItem(ImageItem item, Bitmap bitmap, Date date, DBPoint coordinate, Double altitude, Double direction) {
        File tempPath = generateTemporaryImagePath();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tempPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
            saveExif(tempPath.getAbsolutePath(), date, coordinate, altitude, direction);
            return saveItem(item, tempPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamTools.closeSafe(out);
            if (tempPath.exists()) {
                tempPath.delete();
            }
        }
    }


    public boolean saveExif(String path, Date date, DBPoint coordinate, Double altitude, Double direction) {
        // With no date, coordinate, altitude or direction there are no tags to write, so the file
        // is not opened.
        if (date == null && coordinate == null && altitude == null && direction == null) {
            return true; // nothing to do
        }
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            if (date != null) {
                // EXIF dates use colons between the date parts, for example 2020:05:01 12:00:00,
                // unlike the dashes used for database dates.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                exifInterface.setAttribute("DateTime", simpleDateFormat.format(date));
            }
            // The GPS tags below, including the date and time stamps, are only written on API
            // level N and above; DateTime alone is written on any level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (date != null) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd", Locale.US);
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String formattedDate = simpleDateFormat.format(date);

                    SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                    simpleTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String formattedTime = simpleTimeFormat.format(date);

                    exifInterface.setAttribute("GPSDateStamp", formattedDate);
                    exifInterface.setAttribute("GPSTimeStamp", formattedTime);
                }

                if (coordinate != null) {
                    exifInterface.setAttribute("GPSVersionID", "2.3.0.0");
                    exifInterface.setLatLong(coordinate.x, coordinate.y);
                }
                if (altitude != null) {
                    exifInterface.setAltitude(altitude);
                }
                // NaN directions are skipped because they cannot be written as a rational value.
                if (direction != null && !direction.isNaN()) {
                    exifInterface.setAttribute("GPSVersionID", "2.3.0.0");
                    // The direction is stored as a rational with denominator 10, keeping one
                    // decimal; for example 123.4 degrees becomes 1234/10.
                    exifInterface.setAttribute("GPSImgDirection", DoubleTools.roundToString(direction * 10d, 0) + "/10");
                    exifInterface.setAttribute("GPSImgDirectionRef", "T");
                }
            }
            exifInterface.saveAttributes();
            return true;
        } catch (Exception e) {
            return false;
        }
    }



    /**
     * The row is written first, so a new item has its ID before the destination file name is
     * derived from it; if the copy fails, that row is deleted again, so no record is left without
     * a file.
     */
    public boolean saveItem(ImageItem item, File imagePath) {

        if (!imagePath.exists()) {
            TL.v(this, "Source does not exists");
            return false;
        }

        if (!this.saveItem(item, true)) {
            TL.v(this, "Could not save" + item);
            return false;
        }

        // copy file
        File destinationImagePath = imagePathForUniqueID(item.getUniqueID());

        TL.v(this, "Image destination: " + destinationImagePath);

        if (destinationImagePath.exists()) {
            destinationImagePath.delete();
        }

        // On success the item's path points at the stored copy, not at the source file.
        if (!FilesTools.copyFile(imagePath, destinationImagePath)) {
            TL.v(this, "Copying failed");
            deleteItemWithUniqueID(item.getUniqueID());
            return false;
        }

        item.setPath(destinationImagePath.getAbsolutePath());     // set new path
        TL.v(this, "Image save successfull: " + destinationImagePath);
        return true;
    }

    public boolean saveItem(ImageItem item) {
        return this.saveItem(item, false);
    }

    /**
     * With skipCheckForPathAttribute false, only existing rows are updated and unknown items
     * return false. With it true, an item with no ID, or with an ID that has no row, is inserted
     * under a freshly generated ID. Items without a parent ID are always rejected.
     */
    protected boolean saveItem(ImageItem item, boolean skipCheckForPathAttribute) {

        if (item.getUniqueParentID() == null) {
            return false;
        }

        try {
            SQLiteDatabase database = getDatabase();

            if (item.getUniqueID() == null) {
                if (skipCheckForPathAttribute) {
                    return insertItem(database, item);
                }
                return false;
            }

            // check if the item id exists in the database
            Cursor cursor = database.query(ImagesSQLiteHelper.TABLE_NAME,
                    new String[]{ImagesSQLiteHelper.COLUMN_UNIQUEID},
                    ImagesSQLiteHelper.COLUMN_UNIQUEID + " = ?",
                    new String[]{item.getUniqueID()}, null, null, null);

            if (cursor.getCount() == 0) {
                cursor.close();
                if (!skipCheckForPathAttribute) {
                    return false;
                }
                // insertItem replaces the item's existing ID with a new one, so the caller must
                // read the ID back from the item afterwards.
                return insertItem(database, item);
            }
            cursor.close();
            return updateItem(database, item);

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes every row with this ID, then queries again to confirm that none remain; the image
     * file is removed only after that check, so a failed delete keeps the file.
     */
    public boolean deleteItemWithUniqueID(String uniqueID) {
        try {
            SQLiteDatabase database = getDatabase();
            database.delete(ImagesSQLiteHelper.TABLE_NAME, ImagesSQLiteHelper.COLUMN_UNIQUEID +
                    " = ?", new String[]{uniqueID});

            Cursor cursor = database.query(ImagesSQLiteHelper.TABLE_NAME,
                    new String[]{ImagesSQLiteHelper.COLUMN_UNIQUEID},
                    ImagesSQLiteHelper.COLUMN_UNIQUEID + " = ?",
                    new String[]{uniqueID}, null, null, null);


            if (cursor.getCount() == 0) {
                TL.v(this, "DID delete imageitem:" + uniqueID);
                cursor.close();
                removeImageWithUniqueID(uniqueID);
                return true;
            }

            cursor.close();
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The &= continues through every item even after a failure and reports false if any delete
     * failed; an empty list, including the one returned when the lookup fails, gives true.
     */
    public boolean deleteItemsWithUniqueParentID(String uniqueParentID) {
        FList<ImageItem> items = getAllImageItemsOfParentWithUniqueID(uniqueParentID);
        boolean result = true;
        for (ImageItem item : items) {
            result &= deleteItemWithUniqueID(item.getUniqueID());
        }
        return result;
    }

    /**
     * Returns false when ID generation or the insert throws, or when insert signals failure with
     * -1.
     */
    private boolean insertItem(SQLiteDatabase database, ImageItem item) {

        long id;
        try {
            String uniqueID = generateUniqueID(database);
            item.setUniqueID(uniqueID);
            ContentValues cv = contentValuesOfImageItem(item);
            id = database.insert(ImagesSQLiteHelper.TABLE_NAME, null, cv);
        } catch (Exception ignored) {
            return false;
        }

        return (id != -1);
    }

    /**
     * Picks a random 20-character ID and recurses until no row already uses it; each attempt costs
     * one query.
     */
    private String generateUniqueID(SQLiteDatabase database) {
        String uniqueID = Crypto.randomLowerCaseStringOfLength(20);
        Cursor cursor = database.query(ImagesSQLiteHelper.TABLE_NAME,
                new String[]{ImagesSQLiteHelper.COLUMN_UNIQUEID},
                ImagesSQLiteHelper.COLUMN_UNIQUEID + " = ?",
                new String[]{uniqueID}, null, null, null);

        int itemsWithUniqueID = cursor.getCount();
        cursor.close();
        if (itemsWithUniqueID == 0) {
            return uniqueID;
        }
        return generateUniqueID(database);
    }

    /**
     * Rewrites all columns of the matching rows and succeeds only if at least one row changed.
     */
    private boolean updateItem(SQLiteDatabase database, ImageItem item) {

        if (item.getUniqueID() == null) {
            return false;
        }

        int rowsAffected = database.update(ImagesSQLiteHelper.TABLE_NAME,
                contentValuesOfImageItem(item),
                ImagesSQLiteHelper.COLUMN_UNIQUEID + " = ?",
                new String[]{item.getUniqueID()});

        return (rowsAffected > 0);
    }

    /**
     * Items come back in ascending order column value; any failure yields an empty list, not null.
     */
    public FList<ImageItem> getAllImageItemsOfParentWithUniqueID(String uniqueParentID) {
        try {
            SQLiteDatabase database = getDatabase();
            Cursor cursor = database.query(ImagesSQLiteHelper.TABLE_NAME,
                    ImagesSQLiteHelper.ALL_COLUMNS,
                    ImagesSQLiteHelper.COLUMN_UNIQUEPARENTID + " = ?",
                    new String[]{uniqueParentID},
                    null,
                    null,
                    ImagesSQLiteHelper.COLUMN_ORDER + " ASC ");
            FList<ImageItem> list = cursorToImageItemList(cursor);
            cursor.close();
            return list;
        } catch (Exception ignored) {
            return new FList<>();
        }
    }

    private FList<ImageItem> cursorToImageItemList(Cursor cursor) {

        FList<ImageItem> list = new FList<>();

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(cursorToImageItem(cursor));
                cursor.moveToNext();
            }
        }
        return list;
    }

    /**
     * The indexes 0 to 10 follow the order of ImagesSQLiteHelper.ALL_COLUMNS, so the cursor must
     * come from a query for exactly those columns. The path is never read from the table and is
     * always derived from the ID.
     */
    protected ImageItem cursorToImageItem(Cursor c) {

        ImageItem item = new ImageItem();

        item.setUniqueID(c.getString(0));

        item.setUniqueParentID(c.getString(1));

        item.setOrder(c.getInt(2));

        item.setCreationDate(convertSQLDateToDate(c.getString(3)));

        item.setUpdatedDate(convertSQLDateToDate(c.getString(4)));

        item.setSize(c.getInt(5));

        item.setCaption(c.getString(6));

        item.setCopyright(c.getString(7));
        item.setLat(c.getDouble(8));
        item.setLon(c.getDouble(9));
        item.setDirection(c.getDouble(10));

        // generate path
        String uniqueID = item.getUniqueID();
        if (uniqueID != null) {
            item.setPath(imagePathForUniqueID(uniqueID).getAbsolutePath());
        }

        return item;
    }

    protected ContentValues contentValuesOfImageItem(ImageItem item) {
        ContentValues cv = new ContentValues();

        cv.put(ImagesSQLiteHelper.COLUMN_UNIQUEID, item.getUniqueID());

        cv.put(ImagesSQLiteHelper.COLUMN_UNIQUEPARENTID, item.getUniqueParentID());

        cv.put(ImagesSQLiteHelper.COLUMN_ORDER, item.getOrder());

        cv.put(ImagesSQLiteHelper.COLUMN_CREATION_DATE, convertDateToSQLDate(item.getCreationDate()));

        cv.put(ImagesSQLiteHelper.COLUMN_UPDATED_DATE, convertDateToSQLDate(item.getUpdatedDate()));

        cv.put(ImagesSQLiteHelper.COLUMN_SIZE, item.getSize());

        cv.put(ImagesSQLiteHelper.COLUMN_CAPTION, item.getCaption());

        cv.put(ImagesSQLiteHelper.COLUMN_COPYRIGHT, item.getCopyright());
        cv.put(ImagesSQLiteHelper.COLUMN_LAT, item.getLat());
        cv.put(ImagesSQLiteHelper.COLUMN_LON, item.getLon());
        cv.put(ImagesSQLiteHelper.COLUMN_DIRECTION, item.getDirection());
        return cv;
    }

    /**
     * Text that does not parse in the stored format yields null rather than an exception.
     */
    protected Date convertSQLDateToDate(String s) {
        if (s == null) {
            return null;
        }
        Date d = null;
        try {
            d = sqlDateFormat.parse(s); //2009-07-01 14:04:36
        } catch (ParseException ignored) {
        }
        return d;
    }

    protected String convertDateToSQLDate(Date date) {
        if (date == null) {
            return null;
        }
        String s = null;
        try {
            s = sqlDateFormat.format(date);
        } catch (Exception ignored) {
        }
        return s;
    }

}

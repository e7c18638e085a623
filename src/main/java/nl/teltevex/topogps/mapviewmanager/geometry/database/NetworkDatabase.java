package nl.teltevex.topogps.mapviewmanager.geometry.database;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import nl.teltevex.topogps.mapviewmanager.geometry.database.daos.NetworkDataSourceDAO;
import nl.teltevex.topogps.mapviewmanager.geometry.database.daos.NetworkLineStringDAO;
import nl.teltevex.topogps.mapviewmanager.geometry.database.daos.NetworkPointDAO;
import nl.teltevex.topogps.mapviewmanager.geometry.database.daos.NetworkRouteDAO;
import nl.teltevex.topogps.mapviewmanager.geometry.database.daos.NetworkVertexDAO;

/**
 * The network database of one app layer: an SQLite file (downloaded by the app) with the tables of
 * SCHEMA, opened read-only. Vertices are the junctions, line strings the edges between them
 * (ZFROMVERTEXINDEX to ZTOVERTEXINDEX), points the numbered nodes and other points on the network,
 * routes the signed routes made of line strings.
 */
public class NetworkDatabase {

    /** The tables of a network database. */
    public static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS ZNETWORKVERTEXENTITY (Z_PK INTEGER PRIMARY KEY, ZINDEX INTEGER, ZLAT REAL, ZLON REAL)",
            "CREATE TABLE IF NOT EXISTS ZNETWORKLINESTRINGENTITY (Z_PK INTEGER PRIMARY KEY, ZINDEX INTEGER, ZLENGTH REAL,"
                    + " ZFROMVERTEXINDEX INTEGER, ZTOVERTEXINDEX INTEGER, ZONEWAY INTEGER DEFAULT 0, ZSOUTH_LAT REAL, ZNORTH_LAT REAL,"
                    + " ZWEST_LON REAL, ZEAST_LON REAL, ZDATASOURCEIDS TEXT, ZDEMSOURCEID INTEGER, ZPOINTS TEXT)",
            "CREATE TABLE IF NOT EXISTS ZNETWORKPOINTENTITY (Z_PK INTEGER PRIMARY KEY, ZINDEX INTEGER, ZLINESTRINGID INTEGER,"
                    + " ZMAXZOOMLEVELOFFSET REAL DEFAULT 0, ZTYPE INTEGER, ZELEVATION REAL, ZLAT REAL, ZLON REAL, ZTEXT TEXT, ZTITLE TEXT,"
                    + " ZTAGS TEXT, ZDATASOURCEID INTEGER)",
            "CREATE TABLE IF NOT EXISTS ZNETWORKROUTEENTITY (Z_PK INTEGER PRIMARY KEY, ZINDEX INTEGER, ZTYPE INTEGER, ZONEWAY INTEGER,"
                    + " ZTOLL INTEGER, ZROUNDTRIP INTEGER, ZBACKWARDLENGTH REAL, ZBACKWARDTOTALASCENT REAL, ZFORWARDLENGTH REAL,"
                    + " ZFORWARDTOTALASCENT REAL, ZEAST_LON REAL, ZWEST_LON REAL, ZNORTH_LAT REAL, ZSOUTH_LAT REAL, ZSTART_LAT REAL,"
                    + " ZSTART_LON REAL, ZFINISH_LAT REAL, ZFINISH_LON REAL, ZLASTMODIFIEDDATE REAL, ZDIFFICULTY TEXT,"
                    + " ZHUMANREADABLESYMBOL TEXT, ZREF TEXT, ZROUTEOPERATOR TEXT, ZSYMBOL TEXT, ZTEXT TEXT, ZTITLE TEXT, ZWEBSITE TEXT,"
                    + " ZBACKWARDLINESTRINGIDS TEXT, ZFORWARDLINESTRINGIDS TEXT, ZLINECOLORS TEXT, ZTAGS TEXT, ZDATASOURCEID INTEGER)",
            "CREATE TABLE IF NOT EXISTS ZNETWORKDATASOURCEENTITY (Z_PK INTEGER PRIMARY KEY, ZINDEX INTEGER, ZTITLE TEXT, ZURL TEXT,"
                    + " ZCOPYRIGHTHOLDER TEXT, ZLICENSE TEXT, ZYEAR INTEGER)"
    };

    private final SQLiteDatabase database;

    /** Opens the database file read-only; throws when it cannot be opened. */
    public NetworkDatabase(File file) {
        this.database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    /** Creates the tables of SCHEMA in database (for building a network database). */
    public static void createTables(SQLiteDatabase database) {
        for (String statement : SCHEMA) database.execSQL(statement);
    }

    public NetworkRouteDAO getNetworkRouteDAO() {
        return new NetworkRouteDAO(database);
    }

    public NetworkLineStringDAO getNetworkLineStringDAO() {
        return new NetworkLineStringDAO(database);
    }

    public NetworkDataSourceDAO getNetworkDataSourceDAO() {
        return new NetworkDataSourceDAO(database);
    }

    public NetworkPointDAO getNetworkPointDAO() {
        return new NetworkPointDAO(database);
    }

    public void close() {
        database.close();
    }
}

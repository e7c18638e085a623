/*
 * Uploads an exported route ZIP to a sharing server from a background IntentService and reports
 * the outcome through ordered broadcasts sent only within this app's package. onHandleIntent reads
 * the route and ZIP path extras, checks that both exist and that there is internet, then builds a
 * URL. That URL carries a SHA-1 over fixed salts, the user ID and the ZIP bytes, and the ZIP is
 * then streamed as the POST body. Progress broadcasts carry only a ratio, while result broadcasts
 * carry a code and, after a server reply, the UID and password. The zipFile and route fields are
 * set at the start of each intent and read by computeHash, makeURL and processResult, so those
 * methods rely on onHandleIntent having run first.
 */
package nl.teltevex.topogps.route.toposhare;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.crytpo.Crypto;
import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.network.NetworkConnection;
import nl.teltevex.topogps.userdata.UserData;

/**
 * IntentService handles its intents one at a time on a single worker thread, so the per-intent
 * fields below never serve two uploads at once.
 */
public class TopoGPSRouteUploadService extends IntentService {

	/**
	 * Used as the action of every broadcast sent here and as the receiver's filter in the dialog.
	 */
	static final public String 	BROADCAST_ACTION	= "nl.teltevex.topogps.route.toposhare.TopoGPSRouteUploadService";

	/**
	 * Result codes sent under the result key. SUCCES is 0 and every code is non-negative, so a
	 * receiver can use -1 to mean that no result is present.
	 */
	static final public int 	ERROR_NO_INTERNET 			= 1;
	static final public int 	ERROR_SERVER_ERROR 			= 2;
	static final public int 	ERROR_UNKNOWN_NETWORK_ERROR = 3;
	static final public int 	ERROR_ALREADY_SHARED        = 4;
	static final public int 	ERROR_DEVICE_NOT_ALLOWED    = 5;
	static final public int 	ERROR_BASED_ON_OTHER_AUTHOR = 6;
	static final public int 	ERROR_UNKNOWN               = 7;

	static final public int 	SUCCES						= 0;

	/**
	 * The broadcast methods below and the dialog's receiver use these values as literal strings,
	 * so a value changed here must be changed in those places too.
	 */
	static final public String 	BROADCAST_KEY_RESULT    	= "res";
	static final public String 	BROADCAST_KEY_PROGRESS  	= "pro";
    static final public String  BROADCAST_KEY_UID           = "uid";
    static final public String  BROADCAST_KEY_UID_PASSWORD  = "uidpassword";

	/**
	 * The dialog puts its extras under the literals "zp" and "rt", so these values must stay equal
	 * to them.
	 */
	static final public String 	INTENT_KEY_ZIP_PATH     	= "zp";
	static final public String 	INTENT_KEY_ROUTE        	= "rt";

	private File    zipFile;
    private Route   route;

	public TopoGPSRouteUploadService() {
		super("topogpsuploader");
	}

	@Override
	protected void onHandleIntent(Intent anIntent) {

		TL.v(this, "STARTING TOPO GPS ROUTE UPLOAD SERVICE");

        route = anIntent.getParcelableExtra(INTENT_KEY_ROUTE);
		String zipPath = anIntent.getStringExtra(INTENT_KEY_ZIP_PATH);

        TL.v(this, "ROUTE: " + route);
		TL.v(this, "zipPath: " + zipPath);

		// Each missing input ends the intent with ERROR_UNKNOWN, which the dialog shows as an
		// error that cannot be retried.
		if (zipPath == null) {
			broadCastResult(ERROR_UNKNOWN);
			return;
		}
        if (route == null) {
            broadCastResult(ERROR_UNKNOWN);
            return;
        }
		zipFile = new File(zipPath);
		if (!zipFile.exists()) {
			broadCastResult(ERROR_UNKNOWN);
			return;
		}
		// Checked before makeURL, so an offline device never reads the whole ZIP for hashing.
		if (!NetworkConnection.getInstance(this).hasInternetConnection()) {
			broadCastResult(ERROR_NO_INTERNET);
			return;
		}
		URL url;
		try {
			url = makeURL();
            // makeURL returns null when any step of hashing or formatting throws.
            if (url == null) {
                broadCastResult(ERROR_UNKNOWN);
                return;
            }
			uploadZipFileToURL(url);

		} catch (IOException e) {
			e.printStackTrace();
			broadCastResult(ERROR_UNKNOWN_NETWORK_ERROR);
		} catch(Exception e){
            e.printStackTrace();
            broadCastResult(ERROR_UNKNOWN);
        }
	}
	
	/**
	 * Concatenates salt1, the device ID, salt3, the ZIP bytes and salt2, in that order, into one
	 * array and hashes it. For a 10-byte ID and a 1000-byte ZIP, the array holds the three salt
	 * lengths plus 1010 bytes. Any exception returns null, and String.format then writes that null
	 * hash as the text "null".
	 */
	private String computeHash(String deviceID) {
		try {
			String salt1 = "SALT_1_PLACEHOLDER";
			String salt2 = "SALT_2_PLACEHOLDER";
			String salt3 = "SALT_3_PLACEHOLDER";
			
			byte[] salt1Data = salt1.getBytes("UTF-8");
			byte[] data = deviceID.getBytes("UTF-8");
			byte[] salt3Data = salt3.getBytes("UTF-8");
			// The whole ZIP is loaded into memory here, on top of being streamed again later for
			// the upload.
			byte[] zipData = readFile(zipFile);
			byte[] salt2Data = salt2.getBytes("UTF-8");
			
			byte[] hashInput = new byte[salt1Data.length + data.length + salt3Data.length + zipData.length + salt2Data.length];
			
			// position advances by each part's length, so every arraycopy starts right where the
			// previous part ended.
			int position = 0;
			System.arraycopy(salt1Data, 0, hashInput, position, salt1Data.length);
			position += salt1Data.length;
			System.arraycopy(data, 0, hashInput, position, data.length);
			position += data.length;
			System.arraycopy(salt3Data, 0, hashInput, position, salt3Data.length);
			position += salt3Data.length;
			System.arraycopy(zipData, 0, hashInput, position, zipData.length);
			position += zipData.length;
			System.arraycopy(salt2Data, 0, hashInput, position, salt2Data.length);
			
			return Crypto.sha1WithBytes(hashInput);
		} catch (Exception e) {
			return null;			
		}
	}
	
	/**
	 * Reads the whole file with a single readFully. The size check is needed because a length
	 * above the int range would wrap when cast; for example, 3,000,000,000 bytes becomes a
	 * negative int.
	 */
	static public byte[] readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            long longlength = f.length();
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            byte[] data = new byte[length];
            f.readFully(data);
            return data;
        } finally {
            // Closed in finally, so the file handle is released even when the size check or the
            // read throws.
            f.close();
        } 
    }

	/**
	 * The user ID stored in Preferences serves as the device ID in both the hash and the URL.
	 */
	private String getDevicedID() {
		Preferences prefs = new Preferences(this);
		String userID = prefs.getUserID();
		TL.v(this, "USER ID:" + userID);
		return userID;
	}

    /**
     * When the route already has a UID, its UID password goes in the p parameter; otherwise its
     * direct-source password does. Locale.US keeps the formatting independent of the device
     * locale.
     */
    private URL makeURL() {
        try {
            String urlString;
            String deviceID =  getDevicedID();
            String hash = computeHash(deviceID);
            if (route.getUID() != 0) {
                urlString = String.format(Locale.US, "https://share.example/routes/upload-v3.php?h=%s&d=%s&p=%s", hash, deviceID, route.getUIDPassword());
            } else {
                urlString = String.format(Locale.US, "https://share.example/routes/upload-v3.php?h=%s&d=%s&p=%s", hash, deviceID, route.getUIDDirectSourcePassword());
            }
            return new URL(urlString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	 /**
	  * POST with caching disabled. Output is enabled so the ZIP can be written as the body, and
	  * input so the reply can be parsed.
	  */
	 private HttpURLConnection createConnectionWithURL(URL anURL) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) anURL.openConnection();
		connection.setUseCaches(false);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("content-type", "application/x-www-form-urlencoded"); 	

		connection.setDoInput(true);
		connection.setDoOutput(true);
		return connection;
	}

    /**
     * Sends a result code alone, used for failures that happen before any server reply.
     */
    private void broadCastResult(int aResult) {
        Intent intentToBroadcast = new Intent();
        intentToBroadcast.setAction(BROADCAST_ACTION);
        intentToBroadcast.setPackage(getPackageName());
        intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        intentToBroadcast.putExtra("res", aResult);
        sendOrderedBroadcast(intentToBroadcast, null /*receiverpermission */);
    }

    /**
     * Maps the server's code to this service's codes: 0 gives SUCCES, 50 and 51 give
     * ERROR_ALREADY_SHARED, 52 gives DEVICE_NOT_ALLOWED, 53 gives BASED_ON_OTHER_AUTHOR, and
     * anything else gives ERROR_UNKNOWN. For example, a reply of 51 is broadcast as 4. The UID and
     * password are attached whatever the code.
     */
    private void broadCastResult(TopoGPSRouteUploadResult result) {
        Intent intentToBroadcast = new Intent();
        intentToBroadcast.setAction(BROADCAST_ACTION);
        intentToBroadcast.setPackage(getPackageName());
        intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

        int resultID = result.getResult();
        int broadcastResult;
        switch (resultID) {
            case 0: broadcastResult = SUCCES; break;
            case 50:
            case 51: broadcastResult = ERROR_ALREADY_SHARED; break;
            case 52: broadcastResult = ERROR_DEVICE_NOT_ALLOWED; break;
            case 53: broadcastResult = ERROR_BASED_ON_OTHER_AUTHOR; break;
            default: broadcastResult = ERROR_UNKNOWN; break;
        }
        intentToBroadcast.putExtra("res", broadcastResult);
        intentToBroadcast.putExtra("uid", result.getUID());
        intentToBroadcast.putExtra("uidpassword", result.getPassword());

        sendOrderedBroadcast(intentToBroadcast, null /*receiverpermission */);
    }

    /**
     * Called once per buffer written. A 10240-byte ZIP yields about ten broadcasts, with the ratio
     * ending at 1.0.
     */
    private void broadCastProgress(double aProgress) {
        Intent intentToBroadcast = new Intent();
        intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        intentToBroadcast.setAction(BROADCAST_ACTION);
        intentToBroadcast.setPackage(getPackageName());
        intentToBroadcast.putExtra("pro", aProgress);
        sendOrderedBroadcast(intentToBroadcast, null /*receiverpermission */);
    }

	private void uploadZipFileToURL(URL anURL) throws IOException {
        TL.v(this, "UPLOAD FILE TO URL: " + anURL.getHost() + anURL.getPath());
		HttpURLConnection connection = createConnectionWithURL(anURL);
		try {
			try (OutputStream outstream = connection.getOutputStream();
				 InputStream instream = new FileInputStream(zipFile)) {
				// An empty file never enters the loop, so no ratio is ever computed with a zero
				// length.
				long length = zipFile.length();
				int counter = 0;
				byte[] buffer = new byte[1024];
				int len; 
				while ((len = instream.read(buffer)) > 0) {
					outstream.write(buffer, 0, len);
					counter += len;
					broadCastProgress(((double)counter/(double)length));
				}
			}

			// Reading the input stream waits for the server's reply after the body streams are
			// closed. An HTTP error status makes it throw an IOException, which is reported as a
			// network error.
			InputStream httpInputStream = connection.getInputStream(); 
			TopoGPSRouteUploadResultParser parser = new TopoGPSRouteUploadResultParser();
			TopoGPSRouteUploadResult result = parser.parseWithInputStream(httpInputStream);
			TL.v(this, "RESULT: " + result);
			httpInputStream.close();
			// Runs before the broadcast, so the new UID is already stored when the dialog shows
			// success.
			processResult(result);
            broadCastResult(result);
		} finally {
			connection.disconnect();
		}
	}

    /**
     * Only a success reply with a positive UID and a non-null password updates storage. The route
     * is fetched again by its local ID and saved only if a stored route with that ID exists.
     * Storage errors are swallowed, so the result broadcast still goes out.
     */
    private void processResult(TopoGPSRouteUploadResult result) {
        UserData userData = TopoGPSApp.getInstance(this).getUserData();

        if (result == null) {
            return;
        }
        if (result.getResult() != 0) {
            return;
        }
        if ((result.getUID() <= 0) || (result.getPassword() == null)) {
            return;
        }

        try (RouteMetadataCache cache = userData.createRouteMetadataCache()) {
            Route r = cache.fetchItemWithLID(route.getLID());
            TL.v(this, "Setting uid=" + result.getUID() + " and uidpassword to route" + route);
            if (r != null) {
                r.setUID(result.getUID());
                r.setUIDPassword(result.getPassword());
                cache.saveItem(r);
            }
        } catch(Exception e) {

        }
    }

}

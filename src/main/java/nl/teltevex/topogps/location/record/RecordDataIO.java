/*
 * Stores recorded route points as files named "record-ID.ser" in a "routes" folder, each holding a
 * stream of serialized RouteItem objects. Writing goes through one open object stream: open a
 * file, store items one by one, then close it. Reading counts a file's items in a first pass to
 * size the track, then reads them again and skips points too close to the last kept one.
 * recoverRoute reads files with IDs 0, 1, 2 and so on until one is missing or unreadable, and
 * joins them into one Route.
 */
package nl.teltevex.topogps.location.record;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;

/*
 * Records contain:
 * 
 * Uses: ObjectOutputStream for writing route data to files en route
 * Data files to be stored in routeDataPath:
 * - Record file: record-ID.ser
 * Each file holds a sequence of serialized RouteItem objects.
 * 
 */

public class RecordDataIO {
	private final File routeDataPath;
	/**
	 * Holds the stream opened by the latest openRecordFileForWriting; storeRouteItem and
	 * closeRecordFile return false while it is null.
	 */
	private ObjectOutputStream os;
	
	// Constructor:
	public RecordDataIO(Context context){
		File contextPath = context.getFilesDir();
		routeDataPath = new File(contextPath, "routes");
		// The mkdirs result is ignored; it is also false when the folder already exists.
		routeDataPath.mkdirs();
	}
    /**
     * Takes the base directory directly, so it can be built without a Context.
     */
    public RecordDataIO(File mockContextFilesDir ){
        routeDataPath = new File(mockContextFilesDir, "routes");
        routeDataPath.mkdirs();
    }
	public boolean removeRecordFileWithID(int routeID){
        return removeDataFile(recordFile(routeID));
	}
	public RouteTrack readTrack(int routeID, double distanceFilterIfOver){
		return readTrack(recordFile(routeID), distanceFilterIfOver);
	}
	private boolean removeDataFile(File file){
		boolean success = file.delete();
		// delete also returns false when the file was never there; a missing file still counts as
		// removed.
		if(!success){
			if(!file.exists())// if successful delete, the file will not exist
				success = true;
		}
		return success;
	}
	private File dataFile(String prefix, int routeID){
		// Locale.US keeps the number in plain ASCII digits, so ID 3 always gives "record-3.ser".
		String filename = String.format(Locale.US, "%s-%d.ser",prefix, routeID);
		return new File(routeDataPath, filename);
	}
	private File recordFile(int routeID){
		return dataFile("record", routeID);
	}
	public boolean existsRecordFile(int routeID){
		return recordFile(routeID).exists();
	}
	public Route recoverRoute(double distanceFilterIfOver){
		RouteTracks tracks = new RouteTracks();
		int trackCounter = 0;
		// Stops at the first gap: with files 0, 1 and 3, only tracks 0 and 1 are read.
		while (true) {
			RouteTrack routeTrack = readTrack(trackCounter, distanceFilterIfOver);
			if(routeTrack == null)
				break;
			tracks.addTrack(routeTrack);
			TL.v(this, "FOUND TRACK: " + trackCounter);
			trackCounter++;
		}
		Route route = new Route();
		// With no track found the route keeps no tracks, but its metadata track info is still set.
		if(trackCounter > 0) {
			tracks = tracks.compress();
			route.setTracks(tracks);
		}
		route.setMetadataTrackInfo();
		
		return route;
	}
	
	// Method to read:
	private RouteTrack readTrack(File trackFile, double distanceFilterIfOver){
		if(!trackFile.exists())
			return null;
		TL.v(this, "RTR: Found: " + trackFile);
		// The count sizes the RouteTrack; 0 (empty) or -1 (read error) returns null, which also
		// ends recoverRoute's loop.
		int numberOfLocations = countNumberOfRouteItems(trackFile);
		if(numberOfLocations <= 0)
			return null;
		RouteItem   routeItem;
		RouteTrack  routeTrack = null;
		DBPoint     lastWGSPointAdded = null;
        try {
            InputStream file = new BufferedInputStream(new FileInputStream(trackFile));
            ObjectInputStream is = new ObjectInputStream(file);
            try {
                routeTrack = new RouteTrack(numberOfLocations);
                // The loop ends on a null object or, more usually, on the EOFException at the end
                // of the stream.
                while( (routeItem = (RouteItem) is.readObject()) != null ){
                    TL.v(this, "RTR: Found: " + routeItem);
					// The first item is always kept; later ones only if at least
					// distanceFilterIfOver from the last kept point. With a filter of 5 and points
					// 0, 3 and 6 m along a line, 0 and 6 are kept. A filter of 0 or less keeps
					// every item.
					if(lastWGSPointAdded != null){
						double distance2D = Distance.wgs(routeItem.getPositionWGS(), lastWGSPointAdded);
						if( distance2D >= distanceFilterIfOver ){
							routeTrack.getTrackPoints().add(routeItem);
							lastWGSPointAdded = routeItem.getPositionWGS();
						}
					}else{
						lastWGSPointAdded = routeItem.getPositionWGS();
						routeTrack.getTrackPoints().add(routeItem);
					}

                }
            }catch (EOFException eof){
            	// end of file
            } catch (OutOfMemoryError e){
                return null;
            } finally {
                is.close();
                file.close();
            }
        }catch(Exception e ){
            // Any failure while opening or reading, such as a corrupt file or an object of another
            // class, gives null rather than a partial track.
            return null;
        }
		return routeTrack;
        
    }
	private int countNumberOfRouteItems(File trackFile) {
        int numberOfRouteItems = 0;
        try {

            InputStream file = new BufferedInputStream(new FileInputStream(trackFile));
            ObjectInputStream is = new ObjectInputStream(file);
            try {

                while( is.readObject() != null ){
                    numberOfRouteItems++;
                }

            }catch (EOFException eof){
                // end of file
            }finally {
                is.close();
                file.close();
            }

        }catch(Exception e ){
            return -1;
        }
        return numberOfRouteItems;
    }
	
	// Methods to write:
	
	public boolean openRecordFileForWriting(int routeID){
		File file = recordFile(routeID);
		try {
			// FileOutputStream replaces any existing file with this ID, so earlier points in it
			// are lost.
			this.os = new ObjectOutputStream(new FileOutputStream(file));
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	public boolean storeRouteItem(RouteItem routeItem){
		if(this.os != null){
			try {
				this.os.writeObject(routeItem);
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		return false;
	}
	public boolean closeRecordFile() {
		if(this.os != null){
			try {
				this.os.close();
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		return false;
	}
}

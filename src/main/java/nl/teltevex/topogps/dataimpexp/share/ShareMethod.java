package nl.teltevex.topogps.dataimpexp.share;

/**
 * What is shared: the geodata, the photos and a map screenshot. Stored as one int with a bit for
 * each part: data 1, photos 2, map 4, so the stored default 5 is data and map. Raw value 0 means
 * nothing is chosen.
 */
public class ShareMethod {
    private static final int DATA = 1;
    private static final int PHOTOS = 2;
    private static final int MAP = 4;

    public boolean includeData = false;
    public boolean includePhotos = false;
    public boolean includeMap = false;

    public ShareMethod() {
    }

    public ShareMethod(int rawValue) {
        includeData = (rawValue & DATA) != 0;
        includePhotos = (rawValue & PHOTOS) != 0;
        includeMap = (rawValue & MAP) != 0;
    }

    public int getRawValue() {
        return (includeData ? DATA : 0) | (includePhotos ? PHOTOS : 0) | (includeMap ? MAP : 0);
    }

    @Override
    public String toString() {
        return "ShareMethod{data=" + includeData + ", photos=" + includePhotos + ", map=" + includeMap + '}';
    }
}

package nl.teltevex.topogps.mapviewmanager.geometry.database;

import java.util.Map;

import nl.teltevex.topogps.mapviewmanager.datasource.DataSource;
import nl.teltevex.topogps.mapviewmanager.dem.DEMSourceID;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;

/**
 * Sums, per data source, the length (km) of the line strings it supplied, so a route can name
 * its sources, the largest share first.
 */
public class NetworkDataSources {

    /** A data source with the length it supplied. */
    public static class Length<T> {
        public final T dataSource;
        public final double length;

        Length(T dataSource, double length) {
            this.dataSource = dataSource;
            this.length = length;
        }
    }

    private final FMap<Integer, Double> trackLengths = new FMap<>();
    private final FMap<DEMSourceID, Double> elevationLengths = new FMap<>();

    public void addTrackDataSource(Integer dataSourceID, double length) {
        if (dataSourceID == null) return;
        Double current = trackLengths.get(dataSourceID);
        trackLengths.put(dataSourceID, (current == null ? 0.0 : current) + length);
    }

    public void addElevationDataSource(DEMSourceID demSourceID, double length) {
        if (demSourceID == null) return;
        Double current = elevationLengths.get(demSourceID);
        elevationLengths.put(demSourceID, (current == null ? 0.0 : current) + length);
    }

    /** The track sources found in dataSourceMap, longest first; unknown IDs are left out. */
    public FList<Length<DataSource>> getTrackDataSources(FMap<Integer, DataSource> dataSourceMap) {
        FList<Length<DataSource>> result = new FList<>();
        for (Map.Entry<Integer, Double> entry : trackLengths.entrySet()) {
            DataSource dataSource = dataSourceMap.get(entry.getKey());
            if (dataSource != null) result.add(new Length<>(dataSource, entry.getValue()));
        }
        result.fsort((a, b) -> Double.compare(b.length, a.length));
        return result;
    }

    /** The elevation models, longest first. */
    public FList<Length<DEMSourceID>> getElevationDataSources() {
        FList<Length<DEMSourceID>> result = new FList<>();
        for (Map.Entry<DEMSourceID, Double> entry : elevationLengths.entrySet()) {
            result.add(new Length<>(entry.getKey(), entry.getValue()));
        }
        result.fsort((a, b) -> Double.compare(b.length, a.length));
        return result;
    }
}

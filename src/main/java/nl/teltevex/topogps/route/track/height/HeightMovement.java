package nl.teltevex.topogps.route.track.height;

/**
 * Total climb or descent of a route in metres, with its estimated error and grades.
 */
public class HeightMovement {
    public HeightDirection direction;
    public double totalInMeters;
    public double estimatedErrorInMeters;
    public double steepestGradeInPercentage;
    public double aveageGradeInPercentage;
}

package nl.teltevex.topogps.dataimpexp.exporting;

/**
 * Whether exported waypoints go into one file or into a file per folder.
 */
public enum FileExportWaypointFileOrganization {
    COMBINE_TO_SINGLE_FILE,
    SEPARATE_FILE_FOR_EACH_FOLDER
}

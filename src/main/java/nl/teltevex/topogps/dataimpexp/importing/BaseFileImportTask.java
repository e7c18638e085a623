/*
 * Imports one user-chosen file, either a single GPX, KML, PLT, WSF, CSV or JPEG file or a ZIP or
 * KMZ archive, and lets the parsers hand what they read to the ParserListener. The public
 * importFile first picks a parser from the file extension and, if that fails, opens the file as an
 * archive whose data files are extracted into a private directory and sent through the same
 * dispatch. While an XML parser runs, this object is its archive and folder listener: it tracks
 * the current folder path and collects links to other archive files, which are extracted and
 * imported after the linking file. Errors gathered during one importFile call go to
 * didFinishImporting, and progress counters are readable through getters.
 */
package nl.teltevex.topogps.dataimpexp.importing;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.zip.ZipEntry;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.dataimpexp.dataformats.BaseParser;
import nl.teltevex.topogps.dataimpexp.dataformats.ParserArchiveManagerListener;
import nl.teltevex.topogps.dataimpexp.dataformats.ParserErrorReportingCondition;
import nl.teltevex.topogps.dataimpexp.dataformats.ParserFolderManagerListener;
import nl.teltevex.topogps.dataimpexp.dataformats.ParserListener;
import nl.teltevex.topogps.dataimpexp.dataformats.csv.CSVParserException;
import nl.teltevex.topogps.dataimpexp.dataformats.csv.WaypointCSVParser;
import nl.teltevex.topogps.dataimpexp.dataformats.csv.WaypointCSVParserException;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.GPXParser;
import nl.teltevex.topogps.dataimpexp.dataformats.kml.KMLParser;
import nl.teltevex.topogps.dataimpexp.dataformats.ozi.OziTrackFileParser;
import nl.teltevex.topogps.dataimpexp.dataformats.wsf.WSFParser;
import nl.teltevex.topogps.dataimpexp.dataformats.xml.BaseXMLParser;
import nl.teltevex.topogps.dataimpexp.dataformats.xml.InvalidXMLRootElementException;
import nl.teltevex.topogps.dataimpexp.importing.zip.ZipFileImporter;
import nl.teltevex.topogps.dataimpexp.importing.zip.ZipFileInfo;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.tools.FilesTools;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds per-import state in fields rather than parameters, so one instance must not run two
 * imports at the same time.
 */
public class BaseFileImportTask implements ParserArchiveManagerListener, ParserFolderManagerListener {

    // General
    private ParserListener parserListener = null;
    /**
     * Progress values. A top-level file is reported as file 0 of 1, and archive imports overwrite
     * both numbers for each entry they import.
     */
    private int totalNumberOfFiles = 1;
    private int currentFileNumber = 0;
    /**
     * Set from the archive's count of acceptable geodata files; it stays 1 for a file that is
     * never opened as an archive.
     */
    private int totalNumberOfGeoDataFiles = 1;
    /**
     * Properties given by the caller for the whole import. Per-file copies with their own title
     * are made by mergeSuggestedImportProperties.
     */
    private SuggestedImportProperties suggestedImportProperties = null;
    /**
     * Folder names from the archive root (or from the parser's push and pop callbacks) down to the
     * file being parsed. Linked-file processing swaps this reference and restores it afterwards.
     */
    private FList<String> folderTree = new FList<String>();
    // Zip
    private boolean didSuccessfullyImportFileFromZip = false;
    /**
     * Non-null only while importZipFile runs. processFoundReferencesToOtherFilesInArchive uses it
     * as the signal that links can be followed.
     */
    private File currentZipArchiveFile = null;
    /**
     * Paths already imported through links, which stops a file from being imported twice and
     * breaks cycles where files link to each other.
     */
    private FList<String> processedFilesInArchive = new FList<String>();
    /**
     * Filled by parserDidFoundLinkToOtherFilesInArchive during one parse and cleared at the start
     * of each parseFile call, including nested ones.
     */
    private FList<FileInArchiveReference> referencesToOtherFilesInArchive = new FList<FileInArchiveReference>();
    /**
     * Cleared at the start of each public importFile call, so the list passed to
     * didFinishImporting is valid only until the next import starts.
     */
    private final FList<FileImportError> importErrors = new FList<>();
    // Temp
    private final File temporaryDirectory;
    /**
     * A fresh directory inside temporaryDirectory. Archive entries are extracted here, and parsers
     * resolve image paths against it.
     */
    private final File zipExtractionDirectory;

    //##############################################################################################
    // Public interface
    //##############################################################################################

    public BaseFileImportTask(File temporaryDirectory) throws IOException {
        this.temporaryDirectory = temporaryDirectory;
        // Fails with IOException when the new directory cannot be created, so a constructed task
        // always has an existing extraction directory.
        zipExtractionDirectory = FilesTools.generateRandomEmptyDirectory(temporaryDirectory);
        if (!FilesTools.checkIfExistsOrCreateDirectory(zipExtractionDirectory)){
            throw new IOException("Could not create directory: " + zipExtractionDirectory);
        }
    }

    /**
     * File.delete removes a directory only when it is empty. That is why the extraction directory,
     * which sits inside the temporary directory, is deleted first.
     */
    public void cleanTemporaryDirectory(){
        zipExtractionDirectory.delete();
        temporaryDirectory.delete();
    }

    /**
     * Whatever happens, this ends with exactly one didFinishImporting call. If neither a direct
     * import nor an archive import succeeds, a reading error titled with the suggested title (or
     * null) is added first.
     */
    public void importFile(File filePath, SuggestedImportProperties suggestedImportProperties) {
        importErrors.clear();

        this.suggestedImportProperties = suggestedImportProperties;

        boolean didPerformImport = performImport(filePath);
        if (!didPerformImport) {
            String title = (this.suggestedImportProperties != null ? this.suggestedImportProperties.title: null);
            importErrors.add(FileImportError.createReadingError(title));
        }
        didFinishImporting(importErrors);
    }

    /**
     * Tries the file as a plain data file first. If that returns false, for example for "zip" or
     * "kmz", an unknown format, or a GPX that failed to parse, the same file is then tried as an
     * archive.
     */
    private boolean performImport(File filePath){
        String suggestedTitle = this.suggestedImportProperties != null ? this.suggestedImportProperties.title : null;
        String extension = FilesTools.getExtension(filePath);

        if (extension != null) {
            // A top-level file counts as file 0 of 1, and its own name is passed where an archive
            // entry name would go.
            if (importFile(filePath, filePath.getName(), extension, suggestedTitle, 0, 1)) {
                return true;
            }
        }
        if (importZipFile(filePath, suggestedTitle)) {
            return true;
        }

        return false;
    }

    public void setParserListener(ParserListener parserListener) {
        this.parserListener = parserListener;
    }

    //##############################################################################################
    // Extracting import zip file
    //##############################################################################################

    // true if no fatal errors are encountered
    private boolean importZipFile(File zipPath, String title) {

        boolean validZipFile = false;
        // Resets the archive state, since importFile may reuse the task for another file.
        didSuccessfullyImportFileFromZip = false;
        currentZipArchiveFile = zipPath;
        processedFilesInArchive.clear();
        folderTree.clear();

        try {

            if (!zipPath.exists()) return false;

            ZipFileImporter extractor = new ZipFileImporter(zipExtractionDirectory);
            extractor.setDataFileExtensions(new String[]{"gpx", "kml", "plt", "csv"});
            extractor.setImageFileExtensions(new String[]{"jpg", "jpeg"});

            ZipFileInfo zipFileInfo = extractor.readInfo(zipPath);
            // Fails with an exception, caught below, when the file is not a readable archive;
            // performImport then reports a reading error.
            this.totalNumberOfGeoDataFiles = zipFileInfo.numberOfAcceptableGeodataFiles;

            switch (zipFileInfo.archiveType) {
                case NORMAL:
                    // Data files:
                    extractor.setListener(this::processZipDataFile);
                    extractor.extractAllImagesAndGeodata(zipPath);

                    break;
                case KMZ:
                    // One specific kml file:
                    File kmlFile = extractor.extractSpecificFile(zipPath, "doc.kml");
                    if (kmlFile != null) {
                        // Extract images
                        extractor.extractAllImages(zipPath);
                        // Read the file:
                        didSuccessfullyImportFileFromZip = true;
                        currentFileNumber = 0;
                        totalNumberOfFiles = zipFileInfo.numberOfAcceptableGeodataFiles;
                        // A null title lets mergeSuggestedImportProperties keep the caller's
                        // suggested properties unchanged.
                        importFile(kmlFile, "doc.kml", "kml", null);
                    }
                    break;
                default:
                    // Unknown archive types return false here, but the finally block still runs
                    // and clears the extraction directory and currentZipArchiveFile.
                    return false;
            }

            if (!didSuccessfullyImportFileFromZip) {
                // Archive does not contain any importable data files
                importErrors.add(FileImportError.createEmptyArchiveError(title));
            }

            validZipFile = true;

        } catch (Exception e) {
            validZipFile = false;
        } finally {
            try {
                // Removes everything extracted from this archive, so nothing is left behind
                // between imports. Failures here are ignored so they do not change the result.
                FilesTools.deleteRecursively(zipExtractionDirectory);
            } catch (Exception ex) {
                // Ignore
            }
            // Clearing this stops later, non-archive parses from trying to follow links into an
            // archive.
            currentZipArchiveFile = null;
        }
        return validZipFile;
    }

    /**
     * Keeps every path component except the last one, the file name. For example
     * "trips/2019/day1.gpx" gives [trips, 2019], and "day1.gpx" gives an empty tree.
     */
    private void setFolderTree(String localPathOfFileInZipArchive) {
        String[] pathComponents = localPathOfFileInZipArchive.split("/");
        folderTree.clear();
        for (int i = 0; i < pathComponents.length - 1; ++i) {
            folderTree.add(pathComponents[i]);
        }
    }

    /**
     * Entries without a name or an extension are skipped. The title becomes the bare file name, so
     * "trips/day1.gpx" gives "day1".
     */
    private void processZipDataFile(File filePath, ZipEntry zipEntry, int fileNumber, int totalNumberOfFiles) {
        String zipEntryName = zipEntry.getName();       // zip entry name, may include folders
        if (zipEntryName == null) return;
        String filenameExtension = StringTools.getLowercasedExtension(zipEntryName);
        if (filenameExtension == null) return;
        String suggestedTitle = StringTools.stripExtension(StringTools.lastPathComponent(zipEntryName));
        setFolderTree(zipEntryName);

        // One good entry is enough to keep the archive from being reported as empty. Failed
        // entries add their own errors through the format importers.
        if (importFile(filePath, zipEntryName, filenameExtension, suggestedTitle, fileNumber, totalNumberOfFiles)) {
            didSuccessfullyImportFileFromZip = true;
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    private String getFolderPath(String zipEntryName) {
        String[] pathComponents = StringTools.splitPathIntoComponents(zipEntryName);
        String folderPath = "";
        for (int i = 0; i < pathComponents.length - 1; ++i) {
            folderPath += pathComponents[i] + "/";
        }
        folderPath = StringTools.trimStringByString(folderPath, "/");
        return folderPath;
    }

    //##############################################################################################
    // File import
    //##############################################################################################

    // returns true if file is found and no fatal errors are encountered
    private boolean importFile(File filePath, String zipEntryName, String extension, String suggestedTitle, int fileNumber, int totalNumberOfFiles) {
        this.currentFileNumber = fileNumber;
        this.totalNumberOfFiles = totalNumberOfFiles;
        return importFile(filePath, zipEntryName, extension, suggestedTitle);
    }

    /**
     * The four-argument form leaves the progress counters alone.
     * processFoundReferencesToOtherFilesInArchive relies on this after advancing currentFileNumber
     * itself.
     */
    private boolean importFile(File filePath, String zipEntryName, String extension, String suggestedTitle) {

        // zipEntryName becomes the filename in FileImportParameters, and error messages and the
        // CSV image folder are built from it.
        FileImportParameters params = new FileImportParameters(filePath, filePath.length(), zipEntryName, extension);
        params.suggestedImportProperties = mergeSuggestedImportProperties(suggestedTitle);

        return importWithFormatDeterminedFromFileExtension(params);
    }

    private boolean importWithFormatDeterminedFromFileExtension(FileImportParameters fileImportParameters) {
        File filePath = fileImportParameters.dataPath;
        if (!filePath.exists()) {
            // A missing file returns false without adding an error; the caller then tries the
            // archive route or reports a reading error.
            return false;
        }

        // Depending on the file extension, different import methods are called.
        // Unknown extensions are tried with all formats.
        String extensionLowerCased = fileImportParameters.fileExtension.toLowerCase();
        switch (extensionLowerCased) {
            case "gpx":
                return importGPX(fileImportParameters, ParserErrorReportingCondition.ALWAYS);
            case "kmz":
            case "zip":
                return false;   // Archives are handled by importZipFile
            case "kml":
                return importKML(fileImportParameters, ParserErrorReportingCondition.ALWAYS);
            case "plt":
                return importPLT(fileImportParameters, ParserErrorReportingCondition.ALWAYS);
            case "wsf":
                return importWSF(fileImportParameters, ParserErrorReportingCondition.ALWAYS);
            case "csv":
                // A CSV chosen by extension always turns its parse and reading failures into
                // import errors.
                return importCSV(fileImportParameters, true);
            case "jpg":
            case "jpeg":
                return importJPEG(fileImportParameters);
            default:
                return importWithTryingAllFormats(fileImportParameters);
        }
    }

    @SuppressWarnings("SimplifiableIfStatement")
    private boolean importWithTryingAllFormats(FileImportParameters fileImportParameters) {
        // true if a file is found and no fatal errors
        if (importGPX(fileImportParameters, ParserErrorReportingCondition.ONLY_IF_CORRECT_FILE_TYPE)) return true;
        if (importKML(fileImportParameters, ParserErrorReportingCondition.ONLY_IF_CORRECT_FILE_TYPE)) return true;
        if (importWSF(fileImportParameters, ParserErrorReportingCondition.ONLY_IF_CORRECT_FILE_TYPE)) return true;

        return false;
    }

    /**
     * Returns the task-wide properties as they are when no title is suggested. Otherwise it
     * returns a new object, copied from them if present, with the title replaced, so the caller's
     * object is never changed.
     */
    private SuggestedImportProperties mergeSuggestedImportProperties(String suggestedTitle) {
        if (suggestedTitle == null) {
            return this.suggestedImportProperties;
        }

        SuggestedImportProperties result;

        if (this.suggestedImportProperties == null) {
            result = new SuggestedImportProperties();
            result.title = suggestedTitle;
        } else {
            result = new SuggestedImportProperties(this.suggestedImportProperties);
            result.title = suggestedTitle;
        }

        return result;
    }

    private boolean importPLT(FileImportParameters fileImportParameters, ParserErrorReportingCondition reportingCondition) {
        boolean didImport;
        try {
            // The generic catch turns any exception from the PLT parser into a false result
            // without adding an import error.
            BaseParser parser = new OziTrackFileParser();
            didImport = parseFile(fileImportParameters, parser, reportingCondition);
        }
        catch (Exception e) {
            didImport = false;       // Not proper PLT data
        }
        return didImport;
    }

    private boolean importKML(FileImportParameters fileImportParameters, ParserErrorReportingCondition reportingCondition) {
        BaseParser parser = new KMLParser();
        return parseFile(fileImportParameters, parser, reportingCondition);
    }

    private boolean importGPX(FileImportParameters fileImportParameters, ParserErrorReportingCondition reportingCondition) {
        BaseParser parser = new GPXParser();
        return parseFile(fileImportParameters, parser, reportingCondition);
    }

    private boolean importWSF(FileImportParameters fileImportParameters, ParserErrorReportingCondition reportingCondition) {
        BaseParser parser = new WSFParser();
        return parseFile(fileImportParameters, parser, reportingCondition);
    }

    /**
     * Unlike the XML formats, this does not register archive or folder listeners, so CSV files
     * cannot pull in linked files.
     */
    private boolean importCSV(FileImportParameters fileImportParameters, boolean collectParserErrorsAsFileImportErrors) {

        boolean didImport;

        WaypointCSVParser parser = new WaypointCSVParser();
        parser.setSuggestedImportProperties(fileImportParameters.suggestedImportProperties);

        if (fileImportParameters.filename != null) {
            // Images for a CSV are looked up in a sibling folder named after it. For "sites.csv"
            // that is "sites_images" inside the extraction directory.
            String imagePath = fileImportParameters.filename.replace(".csv", "") + "_images";
            parser.setBaseImageFilePath(new File(zipExtractionDirectory, imagePath));
        }
        else {
            parser.setBaseImageFilePath(zipExtractionDirectory);
        }

        parser.setListener(parserListener);
        try {
            parser.parse(fileImportParameters.dataPath);
            if (!parser.didFoundData()) {
                reportNoData(fileImportParameters);
            }
            didImport = true;
        } catch (OutOfMemoryError e){
            didImport = false;
        } catch (CSVParserException e) {
            if (collectParserErrorsAsFileImportErrors) {
                // Reports the parser's line number with column 0.
                importErrors.add(FileImportError.createParseError(fileImportParameters.filename, e.getLineNumber(), 0));
            }
            didImport = false;
        } catch (WaypointCSVParserException e) {
            if (collectParserErrorsAsFileImportErrors) {
                importErrors.add(FileImportError.createReadingError(fileImportParameters.filename));
            }
            didImport = false;
        } catch (Exception e) {
            didImport = false;       // Not proper CSV data
        }

        return didImport;
    }

    /**
     * A JPEG without GPS coordinates, or one that ExifInterface cannot read, returns false, which
     * makes performImport try it as an archive.
     */
    private boolean importJPEG(FileImportParameters fileImportParameters) {
        // Create a waypoint with the GPS coordinates from the EXIF data.
        // The image is placed at the position where the photo was taken.

        File jpegPath = fileImportParameters.dataPath;
        if (!jpegPath.exists()) {
            return false;
        }

        try {
            ExifInterface exif = new ExifInterface(jpegPath.getPath());
            double[] latLong = exif.getLatLong();
            if (latLong == null) {
                return false;
            }
            if (latLong.length < 2) {
                return false;
            }

            // GPS data is available

            DBPoint pos = new DBPoint(latLong[0], latLong[1]);
            Waypoint waypoint = new Waypoint(pos);
            // ExifInterface returns the given default when the EXIF data has no altitude, so the
            // waypoint then gets NaN.
            waypoint.setAltitude(exif.getAltitude(Double.NaN));

            Long gpsDateTimestamp = exif.getGpsDateTime();
            if (gpsDateTimestamp != null) {
                // getGpsDateTime gives milliseconds since the epoch, which is the unit that Date
                // takes.
                Date gpsDate = new Date(gpsDateTimestamp);
                waypoint.setCreationDate(gpsDate);
            }
            // Set waypoint title if known
            if (suggestedImportProperties != null) {
                // The task-wide title is applied first and may be null. A non-null per-file title
                // below then replaces it.
                waypoint.setTitle(suggestedImportProperties.title);     // If known
            }

            if (fileImportParameters.suggestedImportProperties != null) {
                String title = fileImportParameters.suggestedImportProperties.title;
                if (title != null) {
                    waypoint.setTitle(title);
                }
            }

            // Create image
            ImageItem image = new ImageItem();
            if (gpsDateTimestamp != null) {
                Date gpsDate = new Date(gpsDateTimestamp);
                image.setCreationDate(gpsDate);
            }
            image.setPath(fileImportParameters.dataPath.getPath());
            image.setPositionWGS(pos);
            // The image keeps the path of the file being imported, and its position is the same
            // point as the waypoint's.
            waypoint.getImageItems().add(image);

            // Return waypoints to listener
            if (parserListener != null) {
                FList<Waypoint> waypoints = new FList<Waypoint>();
                waypoints.add(waypoint);
                // Waypoints are delivered only when a listener is set, but the import still counts
                // as successful without one.
                parserListener.parserDidReadWaypoints(waypoints, null);
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Wires the parser to this task so it can report folders and links, and clears any links left
     * over from an earlier parse before parsing.
     */
    private boolean parseFile(FileImportParameters fileImportParameters, BaseParser parser, ParserErrorReportingCondition errorReportingCondition) {
        // true if xml file is found and no fatal errors are encountered.
        parser.setSuggestedImportProperties(fileImportParameters.suggestedImportProperties);
        parser.setListener(parserListener);
        parser.setBaseImageFilePath(zipExtractionDirectory);
        parser.setArchiveManagerListener(this);
        parser.setFolderManagerListener(this);
        parser.setSourceFilePath(fileImportParameters.dataPath);

        referencesToOtherFilesInArchive.clear();

        boolean didImport = false;
        try {
            // Data is delivered to parserListener during parsing. Success is decided only by
            // whether the parse throws.
            parser.parse(fileImportParameters.dataPath);
            if (!parser.didFoundData()) {
                reportNoData(fileImportParameters);
            }

            // Linked files are imported only after the linking file parsed without error. An
            // exception while importing them falls into the generic catch below and changes this
            // result to false.
            didImport = true;
            processFoundReferencesToOtherFilesInArchive(referencesToOtherFilesInArchive);

        } catch (XmlPullParserException e){

            // ALWAYS and ONLY_IF_CORRECT_FILE_TYPE act the same here: an error is reported only
            // when an XML parser confirms the input was XML, so non-XML input tried against each
            // format stays silent.
            switch (errorReportingCondition) {
                case ALWAYS:
                case ONLY_IF_CORRECT_FILE_TYPE:
                    if (parser instanceof BaseXMLParser) {
                        boolean isCorrectFileType = ((BaseXMLParser)parser).isXML();
                        if (isCorrectFileType){
                            reportParsingError(fileImportParameters, e.getLineNumber(), e.getColumnNumber());
                        }
                    }
                    break;
            }
            didImport = false;

        } catch (InvalidXMLRootElementException e) {

            // A wrong root element is reported only when the format was chosen by extension. When
            // formats are being guessed, it just means the next parser should be tried.
            switch (errorReportingCondition) {
                case ALWAYS:
                    // The position values 2 and 0 are fixed here, not taken from the exception.
                    reportParsingError(fileImportParameters, 2, 0);
                    break;
            }
            didImport = false;

        } catch (Exception e){
            // Other exceptions are logged but do not add an import error, so a caller that finds
            // no direct import will try the archive route.
            didImport = false;

            e.printStackTrace();
            TL.v(this, "Exception: " + e);
        }

        return didImport;
    }

    /**
     * Does nothing outside an archive import. Each linked path is extracted and parsed as KML
     * once, with the folder tree recorded when its link was found.
     */
    private void processFoundReferencesToOtherFilesInArchive(FList<FileInArchiveReference> referencesToOtherFilesInArchive) throws Exception {

        if (currentZipArchiveFile == null) return;

        // Copied because the nested parses below change or replace folderTree, and the tree in use
        // before the links must come back afterwards.
        FList<String> savedFolderTree = folderTree.shallowCopy();

        // Loops over a copy because each nested importFile runs parseFile, which clears this same
        // list and fills it with the nested file's own links. Those links are handled inside the
        // nested call.
        for (FileInArchiveReference reference : referencesToOtherFilesInArchive.shallowCopy()) {

            String path = reference.path;
            // The reference's own list object becomes the live tree, so folder pushes and pops
            // during the nested parse go on top of the folders where the link was found.
            folderTree = reference.folderTree;

            if (processedFilesInArchive.contains(path)) continue;

            // Marked before the import, so a file that links back to this one is skipped rather
            // than imported again.
            processedFilesInArchive.add(path);
            currentFileNumber++;

            // A new extractor is used for each link, with no data-file listener set. It pulls out
            // just this one entry into the shared extraction directory.
            File extractedFile = new ZipFileImporter(zipExtractionDirectory).extractSpecificFile(currentZipArchiveFile, path);
            if (extractedFile != null) {
                // The reference's name is used as the title for the linked file.
                importFile(extractedFile, path, "kml", reference.name);
            }
        }

        folderTree = savedFolderTree;
    }

    // The file was parsed but no usable data was found
    private void reportNoData(FileImportParameters fileImportParameters){
        // The file could be read but held no usable data. This is recorded under its file name.
        importErrors.add(FileImportError.createNoContentsError(fileImportParameters.filename));
    }

    /**
     * Both XML error paths in parseFile pass through here, so every parse error carries the file
     * name and a position.
     */
    private void reportParsingError(FileImportParameters fileImportParameters, int lineNumber, @SuppressWarnings("SameParameterValue") int columnNumber){
        importErrors.add(FileImportError.createParseError(fileImportParameters.filename, lineNumber, columnNumber));
    }

    //##############################################################################################
    // Listener for extracting import zip file
    //##############################################################################################

    protected int getTotalNumberOfFiles() {
        return totalNumberOfFiles;
    }

    public int getCurrentFileNumber() {
        return currentFileNumber;
    }

    @Override
    public void parserDidFoundLinkToOtherFilesInArchive(String path, String contents) {
        FileInArchiveReference reference = new FileInArchiveReference(path, contents);
        reference.folderTree = folderTree.shallowCopy();
        referencesToOtherFilesInArchive.add(reference);
    }

    @Override
    public void parserDidPopFolder() {
        if (folderTree.size() > 0) {
            folderTree.removeLast();
        }
    }

    @Override
    public void parserDidPushFolder(String s, String attributes) {
        folderTree.add(s);
    }

    @SuppressWarnings("unused")
    public String getCurrentFolderPath() {
        if (folderTree.size() == 0) return null;

        return folderTree.collapse("/") + "/";
    }

    public int getTotalNumberOfGeoDataFiles() {
        return totalNumberOfGeoDataFiles;
    }

    /**
     * An empty hook for subclasses. It receives the task's own error list, which is cleared at the
     * start of the next importFile call, so copy it to keep it.
     */
    protected void didFinishImporting(FList<FileImportError> importErrors) {
    }
}

/*
 * Sends a map feedback report with attached files to a web service and parses its reply.
 * submitFeedback first checks the files, then builds the JSON from the parameters and posts both
 * as a multipart form to the environment's URL with its API key. The JSON reply is read into a
 * MapFeedbackNLResponse. Any failed check throws MapFeedbackNLException before the JSON is built
 * or anything is sent.
 */
package nl.teltevex.topogps.mapinfo.mapfeedback.nl;

import android.content.Context;

import java.io.IOException;

import nl.teltevex.topogps.dataimpexp.dataformats.geojson.GeoJSONExportException;
import nl.teltevex.topogps.tools.IntTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.tools.mime.MimeType;
import nl.teltevex.topogps.tools.multipartform.MultiPartFormData;
import nl.teltevex.topogps.tools.multipartform.MultiPartFormFileData;
import nl.teltevex.topogps.tools.multipartform.MultiPartFormFileModus;
import nl.teltevex.topogps.tools.multipartform.MultiPartFormSubmitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFeedbackNLSubmitter
{
    private final Context context;

    public MapFeedbackNLSubmitter( Context context )
    {
        // Keeps the application context, so a passed-in Activity is not held by this object.
        this.context = context.getApplicationContext();
    }

    public MapFeedbackNLResponse submitFeedback( MapFeedbackNLParameters mapFeedbackNLParameters , FList<MultiPartFormFileData> fileData , MapFeedbackNLEnvironment environment ) throws JSONException, MapFeedbackNLException, GeoJSONExportException, IOException
    {
        MapFeedbackNLJSONCreator jsonCreator = new MapFeedbackNLJSONCreator();

        // checks
        check( fileData );

        // do the job
        String json = jsonCreator.createJSON( mapFeedbackNLParameters );
        return submitRequest( environment, json , fileData );
    }

    /**
     * Allows at most 5 files, each with MIME subtype png or jpeg and a filename, if any, of 4 to
     * 99 characters inclusive, and at most 19,000,000 bytes in total. The total is compared only
     * after the loop, so type and filename errors are reported first. For example, three valid
     * files of 7,000,000 bytes each pass every per-file test but total 21,000,000 and throw
     * FILES_TOO_LARGE.
     */
    private void check( FList<MultiPartFormFileData> fileData ) throws MapFeedbackNLException
    {
        int maximumNumberOfFiles = 5;
        int totalFileSize = 0;

        if( fileData.size() > maximumNumberOfFiles )
        {
            throw new MapFeedbackNLException( MapFeedbackNLException.Type.TOO_MANY_FILES );
        }
        for( MultiPartFormFileData data : fileData )
        {
            totalFileSize += data.data.length;

            if( !accept( data.mimeType ) )
            {
                throw new MapFeedbackNLException( MapFeedbackNLException.Type.INVALID_FILE_TYPE );
            }
            if( data.filename != null && !IntTools.inClosedRange( data.filename.length(), 4, 99 ) )
            {
                throw new MapFeedbackNLException( MapFeedbackNLException.Type.INVALID_FILENAME );
            }
        }

        // maximum total size of all files in bytes
        if( totalFileSize > 19_000_000 )
        {
            throw new MapFeedbackNLException( MapFeedbackNLException.Type.FILES_TOO_LARGE );
        }
    }

    /**
     * Only the subtype is compared; the main type is not looked at.
     */
    private boolean accept( MimeType mimeType )
    {
        switch( mimeType.subType )
        {
            case "png":
            case "jpeg":
                return true;
            default:
                return false;
        }
    }

    private MapFeedbackNLResponse submitRequest( MapFeedbackNLEnvironment environment , String json , FList<MultiPartFormFileData> fileData ) throws IOException, JSONException
    {
        // create multi-part form data
        MultiPartFormData multiPartFormData = new MultiPartFormData();
        // The JSON goes in the "melding" field, and all files go under the "files" key in
        // multiple-files mode.
        multiPartFormData.fileKey = "files";
        multiPartFormData.parameters.put( "melding", json );
        multiPartFormData.fileModus = MultiPartFormFileModus.MULTIPLE_FILES;
        multiPartFormData.fileData = fileData;

        // http headers
        FMap<String, String> httpHeaders = new FMap<>();
        httpHeaders.put( "apikey", environment.getApiKey() );
        httpHeaders.put( "API-Version", "1.1.0" );

        // do the job
        String response = MultiPartFormSubmitter.submit( environment.getURL(),
                                                         httpHeaders,
                                                         multiPartFormData,
                                                         null );

        // create response
        JSONObject jsonObject = new JSONObject( response );
        MapFeedbackNLResponse resp = new MapFeedbackNLResponse();

        // The full report number is optional in the reply. "reden" must be present, or
        // getJSONArray throws JSONException.
        if( jsonObject.has( "meldingsNummerVolledig" ) )
        {
            resp.meldingsNummerVolledig = jsonObject.getString( "meldingsNummerVolledig" );
        }
        JSONArray reasons = jsonObject.getJSONArray( "reden" );
        for( int i = 0; i < reasons.length(); i++ )
        {
            // Each reason string is added to the response in the order of the reply.
            resp.reden.add(reasons.getString(i));
        }

        return resp;
    }
}

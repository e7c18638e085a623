package nl.teltevex.topogps.stubserver;

/**
 * STAND-IN for the app store's licence server, which this build cannot reach and which is not
 * rebuilt: it refuses every licence request. misc.MyLicenseChecker asks it at each start of the
 * main screen.
 */
public class LicenseServerStandIn {

    /** The answers a licence server can give. */
    public enum Response { LICENSED, NOT_LICENSED }

    /** Always NOT_LICENSED. */
    public static Response checkLicense(String packageName) {
        return Response.NOT_LICENSED;
    }
}

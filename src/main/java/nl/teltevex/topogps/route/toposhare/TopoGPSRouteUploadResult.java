package nl.teltevex.topogps.route.toposhare;

/**
 * The share server's answer to an upload: a result code (0 = shared; 50/51 already shared; 52
 * device not allowed; 53 based on another author's route) and, when shared, the route's public
 * UID and the password to update it later.
 */
public class TopoGPSRouteUploadResult {
    private final int result;
    private final int UID;
    private final String password;

    public TopoGPSRouteUploadResult(int result, int UID, String password) {
        this.result = result;
        this.UID = UID;
        this.password = password;
    }

    public int getResult() {
        return result;
    }

    public int getUID() {
        return UID;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return "TopoGPSRouteUploadResult{result=" + result + ", uid=" + UID + '}';
    }
}

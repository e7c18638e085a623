package nl.teltevex.topogps;

import org.robolectric.util.ReflectionHelpers;

import nl.teltevex.topogps.dataimpexp.importing.DataImportManager;
import nl.teltevex.topogps.tools.network.NetworkConnection;

/** Tests that start the app as a new process drop the process-wide instances of the last test. */
public final class TestProcess {

    private TestProcess() {
    }

    public static void startNew() {
        ReflectionHelpers.setStaticField(TopoGPSApp.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DataImportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NetworkConnection.class, "instance", null);
    }
}

package nl.teltevex.topogps.mapviewmanager.keys;

/**
 * What the hardware keys do on the main screen.
 */
public class MapViewManagerKeyProfile {
    public VolumeButtonAction upVolumeButtonAction = VolumeButtonAction.NORMAL;
    public VolumeButtonAction downVolumeButtonAction = VolumeButtonAction.NORMAL;
    public ExternalInputDevice externalInputDevice = ExternalInputDevice.NONE;
}

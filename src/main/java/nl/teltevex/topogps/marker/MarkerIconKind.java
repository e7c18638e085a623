package nl.teltevex.topogps.marker;

/** What a marker icon shows: its shape and the label, value and unit written in it. */
public class MarkerIconKind {
    public MarkerIconType type = MarkerIconType.NONE;
    public String label;
    public String value;
    public String unit;

    public MarkerIconKind() {
    }

    public MarkerIconKind(MarkerIconType type) {
        this.type = type;
    }

    public MarkerIconKind(MarkerIconKind kind) {
        this.type = kind.type;
        this.label = kind.label;
        this.value = kind.value;
        this.unit = kind.unit;
    }
}

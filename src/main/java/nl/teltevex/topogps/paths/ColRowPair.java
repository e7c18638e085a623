/*
 * An immutable tile key whose equality is by value, so it works in hash sets and maps.
 */
package nl.teltevex.topogps.paths;

/** Column and row of a tile at some level. */
public class ColRowPair {
    public final int col;
    public final int row;

    public ColRowPair(int col, int row) {
        this.col = col;
        this.row = row;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ColRowPair)) return false;
        ColRowPair other = (ColRowPair) o;
        return col == other.col && row == other.row;
    }

    @Override
    public int hashCode() {
        // For example (1, 2) hashes to 33. (0, 33) collides with it, and equals then tells them
        // apart.
        return 31 * col + row;
    }
}

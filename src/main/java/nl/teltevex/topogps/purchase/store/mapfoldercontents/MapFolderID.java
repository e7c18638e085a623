package nl.teltevex.topogps.purchase.store.mapfoldercontents;

/**
 * The folders of the map selector: the base folder, "more maps", and one per country.
 */
public enum MapFolderID {
    BASE, MORE, AU, NZ, NL, DK, JP, USA, SK, FO, ES, UK, FR, NO, PL, RO, DE
}

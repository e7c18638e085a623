/*
 * Callback with the new ticked state and the row ID.
 */
package nl.teltevex.topogps.table.old;

public interface SwitchRowListener {
    void didChangeSwitchState(boolean isOn, long id);
}

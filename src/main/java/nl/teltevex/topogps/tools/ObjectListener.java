/*
 * Declares a callback that hands one object of type T to its receiver.
 */
package nl.teltevex.topogps.tools;

public interface ObjectListener<T> {
    void didReceiveObject(T object);
}

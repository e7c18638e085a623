package nl.teltevex.topogps.tools;

public class ThreadTools {

    /** Sleeps for the given milliseconds; an interrupt ends the sleep early and keeps the interrupt flag. */
    public static void sleep(long milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

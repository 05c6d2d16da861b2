/*
 * Stand-in for the third-party event bus library "gorden.rxbus2" (not served by any package
 * registry), written from this app's callers: the thread a subscriber method is called on.
 */
package gorden.rxbus2;

/**
 * Only MAIN here; the library's enum has further modes.
 */
public enum ThreadMode {
    /** the Android main (UI) thread */
    MAIN
}

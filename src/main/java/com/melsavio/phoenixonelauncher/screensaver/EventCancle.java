/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package com.melsavio.phoenixonelauncher.screensaver;

public class EventCancle {
}

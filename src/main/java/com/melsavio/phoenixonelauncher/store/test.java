/*
 * Declares an empty public class with no fields or methods.
 */
package com.melsavio.phoenixonelauncher.store;

public class test{
}

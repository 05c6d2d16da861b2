/*
 * Common base holding a modelType value that subclass constructors assign from their argument.
 */
package com.melsavio.phoenixonelauncher.model;

public class BaseModel {
    public int modelType;
}

/*
 * Declares McsUtils as a class with no fields or methods.
 */
package ru.pelvovel.mcs.util;

public class McsUtils {}

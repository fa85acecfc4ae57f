/*
 * Declares an empty class with no fields or methods.
 */
package com.galrotix.epicentrk.tools;

public class LocationHelper {
}

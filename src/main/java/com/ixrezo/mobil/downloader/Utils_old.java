/*
 * Declares an empty class with no fields or methods.
 */
package com.ixrezo.mobil.downloader;

public class Utils_old {
}

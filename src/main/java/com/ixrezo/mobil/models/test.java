/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixrezo.mobil.models;

public class test {
}

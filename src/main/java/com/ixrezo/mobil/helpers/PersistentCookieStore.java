package com.ixrezo.mobil.helpers;

/**
 * The earlier cookie store, kept for its name only: PersistentCookieStoreNew names its preference
 * file after this class, so cookies saved by an older install are still found.
 */
public class PersistentCookieStore {
}

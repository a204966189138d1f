/*
 * Holds bindable property IDs; the only one, _all, equals zero.
 */
package com.galvimex.dakar;

public class BR {
  public static final int _all = 0;
}

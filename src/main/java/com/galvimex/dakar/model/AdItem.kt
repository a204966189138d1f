/*
 * Holds the ad unit id of one advertisement entry.
 */
package com.galvimex.dakar.model

class AdItem(val adUnitId: String)

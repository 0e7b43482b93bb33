/*
 * Marker type with no members; types that implement it become Java-serializable.
 */
package com.solnevik.musicrecognize.core.utils;

import java.io.Serializable;

public interface IFastJSON extends Serializable{
}

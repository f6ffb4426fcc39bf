package com.fh.util;

/**
 * Marker interface the home screen implements; it declares nothing.
 */
public interface FlyCommand {
}

package com.fh.hdutil;

/**
 * Marker interface the flight screen implements; it declares nothing.
 */
public interface IActions {
}

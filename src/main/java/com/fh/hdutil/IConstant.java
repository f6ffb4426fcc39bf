package com.fh.hdutil;

/**
 * Marker interface the screens implement; it declares nothing (a constant here would clash with
 * Activity's MODE_PRIVATE / RESULT_OK).
 */
public interface IConstant {
}

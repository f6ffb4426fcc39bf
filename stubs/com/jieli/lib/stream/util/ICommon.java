package com.jieli.lib.stream.util;

/**
 * Marker interface of the camera SDK's stream part (stand-in of com.jieli.lib.stream).
 * It declares nothing: the activities implementing it use none of its members.
 */
public interface ICommon {
}

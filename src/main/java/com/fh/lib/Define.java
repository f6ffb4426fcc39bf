package com.fh.lib;

/**
 * Definitions of the fh library; DevSearch is the result of a device search.
 */
public class Define {

    /**
     * A non-static inner class: an instance needs an enclosing Define.
     */
    public class DevSearch {
    }
}

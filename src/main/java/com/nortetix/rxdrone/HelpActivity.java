package com.nortetix.rxdrone;

/**
 * The camera drone's help screen: the same instructions as PdfActivity.
 */
public class HelpActivity extends PdfActivity {
}

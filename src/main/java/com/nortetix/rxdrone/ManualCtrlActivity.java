package com.nortetix.rxdrone;

/** The other drone family's flight screen: the same screen as the HD one. */
public class ManualCtrlActivity extends HDManualCtrlActivity {
}

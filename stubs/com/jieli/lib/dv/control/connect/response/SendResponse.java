package com.jieli.lib.dv.control.connect.response;

/** Outcome of one command (camera SDK stand-in): Code.SUCCESS (1) or an error code, main thread. */
public interface SendResponse {
    void onResponse(Integer code);
}

package com.jieli.lib.stream.udp;

/** Result callback of the stream SDK (stand-in of com.jieli.lib.stream). */
public interface IActionListener<T> {
    void onSuccess(T t);

    void onError(int code, String msg);
}

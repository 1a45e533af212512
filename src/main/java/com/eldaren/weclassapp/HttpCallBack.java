/*
 * Receives the outcome of an HTTP request: a typed result, or a failure message.
 */
package com.eldaren.weclassapp;

public abstract class HttpCallBack<T> {
    public abstract void onSuccess(T t);

    public abstract void onFail(String msg);
}

package com.jalbero.clean.impl;

/**
 * Callbacks of a clean page: the work started, finished with a result, or the page was left
 * without one.
 */
public interface IxvaLorListener {
    void onStart();

    void onFinish();

    void onCancel();
}

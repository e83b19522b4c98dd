/*
 * A contract for fragments whose content view can be shown or hidden.
 */
package com.sydador.tourism.fragments;

public interface IContentFragment {
    void showContentView();
    void hideContentView();
}

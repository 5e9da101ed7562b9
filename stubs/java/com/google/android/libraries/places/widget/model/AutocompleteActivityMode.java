// Stand-in for the Places SDK's autocomplete display mode.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { OVERLAY, FULLSCREEN }

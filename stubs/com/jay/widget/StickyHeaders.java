// Stand-in for the sticky-layoutmanager library's StickyHeaders (com.jay.widget), which no Maven
// registry serves: an adapter implements it to say which items are section headers.
package com.jay.widget;

public interface StickyHeaders {
    boolean isStickyHeader(int position);
}

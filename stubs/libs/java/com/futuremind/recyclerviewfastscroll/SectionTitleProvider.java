package com.futuremind.recyclerviewfastscroll;

/**
 * Stand-in for the unserved recyclerviewfastscroll library: gives the bubble title of a list
 * position.
 */
public interface SectionTitleProvider {
    String getSectionTitle(int position);
}

/*
 * The colour filters the camera preview, photos and recordings can use. NONE is the unfiltered
 * picture; the others are named after the looks they imitate.
 */
package com.ixnono.magicfilter.filter.helper;

public enum MagicFilterType {
    NONE,
    AMARO,
    BRANNAN,
    BROOKLYN,
    EARLYBIRD,
    FREUD,
    HEFE,
    HUDSON,
    INKWELL,
    KEVIN,
    N1977,
    NASHVILLE,
    PIXAR,
    RISE,
    SIERRA,
    SUTRO,
    TOASTER2,
    VALENCIA,
    WALDEN,
    XPROII
}

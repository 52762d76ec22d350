package utils.video.gpufilter.helper;

/** The colour filters the video editor offers for a clip (NONE leaves the picture as shot). */
public enum MagicFilterType {
    NONE,
    ANTIQUE,
    COOL,
    BRANNAN,
    FREUD,
    HUDSON,
    INKWELL,
    N1977,
    NASHVILLE
}

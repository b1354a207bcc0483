package unnamed

/** Marker for spans that change a paint's letter spacing. */
interface TextSpacing

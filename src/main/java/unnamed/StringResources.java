package unnamed;

/**
 * Table of int identifiers of string resources, in the style of ColorResources; each names the app's own resource.
 */
public abstract class StringResources {

  /** The meta-data value that marks an initializer entry of the startup provider. */
  public static int androidx_startup = io.privonor.R.string.androidx_startup;
}

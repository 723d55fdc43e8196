/*
 * Holds the two intent action strings for single and multiple picking.
 */
package in.pm.android.multiGallery;

public class Action
{
  public static final String ACTION_MULTIPLE_PICK = "luminous.ACTION_MULTIPLE_PICK";
  public static final String ACTION_PICK = "luminous.ACTION_PICK";
}

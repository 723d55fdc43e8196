/*
 * Pairs one image path on storage with whether it is selected.
 */
package in.pm.android.multiGallery;

public class CustomGallery
{
  public String sdcardPath;
  public boolean isSeleted = false;
}

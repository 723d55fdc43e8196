/*
 * Hosts the image-picking fragment. When the fragment reports its picked paths, the activity
 * returns them as its result and closes.
 */
package in.pm.android.multiGallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import in.pm.android.R;

import java.util.ArrayList;

public class MultiGalleryActivity extends ActionBarActivity implements
    FragmentMultigallery.OnImageSelected
{

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_multi_gallery);
    // The fragment manager restores the fragment after re-creation, so it is added only on first
    // start; adding it again would stack a second copy.
    if(savedInstanceState == null)
    {
      getSupportFragmentManager().beginTransaction().add(R.id.container, new FragmentMultigallery())
          .commit();
    }
  }


  @Override
  public void OnImageSent(ArrayList<String> picsList)
  {
    Log.d("MultiGalleryActivity", "OnImagesent runs");
    // Sends the chosen paths back to the caller as the "all_path" string array it reads.
    Intent intent = new Intent();
    intent.putExtra("all_path", picsList.toArray(new String[0]));
    setResult(RESULT_OK, intent);
    finish();
  }
}

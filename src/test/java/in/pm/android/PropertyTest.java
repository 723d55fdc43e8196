/*
 * Drives the listing screens end to end under Robolectric, from the landing list through the add,
 * edit, details, share, close and reopen flows, and checks the results in the local database, in
 * toasts and dialogs, and in the server's replies. Two classes stand in for host services.
 * HostGeocoder answers address lookups, and HostMediaStore hands out content addresses whose ids
 * index its list of scanned paths. The helpers below use those ids to find the file the app asked
 * the camera to write. Setup signs up and logs in a fresh user before each test, gives the device
 * a GPS fix and registers the media store. Helpers such as seed, landing, row and openEditScreen
 * place listings on the server and then walk the screens the way a user would.
 */
package in.pm.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import in.pm.android.adapter.SharedPropertyAdapter;
import in.pm.android.app.DownloaderImagerView;
import in.pm.android.app.InactiveListingsAdapter;
import in.pm.android.app.LandingActivity;
import in.pm.android.app.ListingsAdapter;
import in.pm.android.app.MainHolderActivity;
import in.pm.android.app.MyListingFragment;
import in.pm.android.app.PropertyManagerApp;
import in.pm.android.app.SavePropertyDialog;
import in.pm.android.app.SuggestedPropertyAdapter;
import in.pm.android.database.RoomysDatabaseHelper;
import in.pm.android.jobs.UploadPendingPhotos;
import in.pm.android.jobs.UploadPhotoIntentService;
import in.pm.android.model.Pictures;
import in.pm.android.model.Property;
import in.pm.android.model.SharedProperty;
import in.pm.android.multiGallery.MultiGalleryActivity;
import in.pm.android.network.NetworkActions;
import in.pm.android.widgets.InfoDialogsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow applies to every test in the class, so each address lookup the app makes goes to
 * HostGeocoder rather than to a platform geocoder.
 */
@Config(shadows = PropertyTest.HostGeocoder.class)
public class PropertyTest extends AppTest {

    /** The host's geocoder: every location on land lies on MG Road; at sea (0, 0) none is found. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Reporting the geocoder as present lets the app go on to call getFromLocation instead of
         * giving up on address lookups.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Any location except exactly (0, 0) yields one address with a single line, however many
         * results the caller asks for.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // A Location whose coordinates are never set reads (0, 0), so a test that installs
            // such a fix gets an empty list and exercises the no-address path.
            if (latitude == 0 && longitude == 0) return Collections.emptyList();
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "12 MG Road, Bengaluru");
            return Collections.singletonList(address);
        }
    }

    /** The host's media store: lists the device's images, and gives each file it scans a content address. */
    public static class HostMediaStore extends ContentProvider {
        /**
         * The rows any query returns, whatever its uri or selection. A test fills this cursor
         * before opening a gallery, and it keeps its value until another test replaces it.
         */
        static MatrixCursor images;
        /**
         * The paths passed to call, in arrival order. An entry's index is the id in the content
         * address handed back for it. Setup clears the list so the ids start at 0 in each test.
         */
        static final List<String> scanned = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        /**
         * Takes the method name and a file path. The path is recorded, and a content address under
         * the external images uri comes back in EXTRA_STREAM. Its id is the path's position in
         * scanned: the first call in a test gets id 0, the second id 1.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            scanned.add(path);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned.size() - 1));
            return out;
        }

        /**
         * All five arguments are ignored, and the result is null until a test sets images.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return images; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Both are set before every test. Tests that log another account in reassign token by logging
     * the user in again, so later server calls carry the user's latest token.
     */
    private String user, token;

    /**
     * Runs before each test, so every test starts with a signed-up user holding a token, an
     * enabled GPS provider with a recent fix, and an empty scan list.
     */
    @Before
    public void logInWithADeviceFix() {
        // signUp returns the new account's id, which seed and the server calls below send as the
        // user or profile id.
        user = signUp("prop");
        token = logIn(user);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The fix has a positive latitude, so EXIF tags written from it carry the north reference
        // checked in the camera test.
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        // The time is set to now so that code checking the fix's age treats it as current.
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Clearing before the provider is registered restarts the ids from 0. takePhoto maps those
        // ids back to file paths, so this must happen in every test.
        HostMediaStore.scanned.clear();
        // Registering under MediaStore.AUTHORITY sends the app's media store calls and queries to
        // HostMediaStore.
        Robolectric.buildContentProvider(HostMediaStore.class).create(MediaStore.AUTHORITY);
    }

    /**
     * Checks that picked photos are stored once per save. After picking a and b and deleting the
     * shown image, one row remains and it holds a's path. A second save adds no duplicate row, and
     * a photo picked before the screen is recreated is still there and saved.
     */
    @Test
    public void editStoresPickedPhotosOnceThroughDeleteSavesAndRotation() throws Exception {
        seed("12500", "40000");
        ActivityController<MainHolderActivity> edit = openEditScreen(landing());
        String a = jpeg(new File(app.getCacheDir(), "a.jpg")).getPath();
        pick(edit.get(), a, jpeg(new File(app.getCacheDir(), "b.jpg")).getPath());
        // The assertions below show the delete removes b and keeps a.
        edit.get().findViewById(R.id.delete_image).performClick();
        edit.get().findViewById(R.id.save_property).performClick();
        assertEquals("Property Updated", ShadowToast.getTextOfLatestToast());
        // Saving again without changes must leave the picture count at 1.
        edit.get().findViewById(R.id.save_property).performClick();
        RoomysDatabaseHelper db = new RoomysDatabaseHelper(app);
        assertEquals(1, db.getPicturesDao().countOf());
        assertEquals(a, db.getPicturesDao().queryForAll().get(0).getPic());

        pick(edit.get(), jpeg(new File(app.getCacheDir(), "c.jpg")).getPath());
        // Recreation must rebuild the photo strip from saved state, giving a and c.
        edit.recreate();
        assertEquals(2, ((ViewGroup) edit.get().findViewById(R.id.photos_holder)).getChildCount());
        edit.get().findViewById(R.id.save_property).performClick();
        assertEquals(2, db.getPicturesDao().countOf());
    }

    /**
     * The app names the camera's output file before the camera runs and must remember it across
     * recreation. After the OK result it writes GPS EXIF tags from the device fix and shows the
     * single photo.
     */
    @Test
    public void aCameraPhotoKeepsItsGpsTagsAndSurvivesTheEditScreenBeingRecreated() throws Exception {
        seed("12500", "40000");
        ActivityController<MainHolderActivity> edit = openEditScreen(landing());
        // The camera flow is started only once the location client is connected, because the GPS
        // tags come from it.
        waitFor(() -> edit.get().getGoogleApiClient().isConnected());
        edit.get().findViewById(R.id.cameraBtn).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(edit.get()).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // parseId gives the index into scanned, so this writes a JPEG at the path the app
        // registered for the camera, as the camera would.
        File photo = jpeg(new File(HostMediaStore.scanned.get((int) ContentUris.parseId(output))));
        // Recreation happens between starting the camera and getting its result, so the output
        // path has to survive in saved state.
        edit.recreate();
        shadowOf(edit.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        // The device fix has a latitude of about 12.97, which is positive, so the latitude
        // reference written is "N".
        assertEquals("N", new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals(1, ((ViewGroup) edit.get().findViewById(R.id.photos_holder)).getChildCount());
    }

    /**
     * With a fix at (0, 0), HostGeocoder finds no address. Both the add and the edit forms must
     * then close their progress dialog, save their state without failing, and leave the edit
     * form's address as seeded.
     */
    @Test
    public void anAddressLookupThatFindsNoneKeepsTheAddress() throws Exception {
        // Latitude and longitude are left unset, so they read 0 and route the lookup to the empty
        // result.
        Location sea = new Location(LocationManager.GPS_PROVIDER);
        sea.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, sea);
        seed("12500", "40000");
        MainHolderActivity edit = openEditScreen(landing()).get();
        MainHolderActivity add = openAddScreen();
        for (MainHolderActivity form : new MainHolderActivity[]{add, edit}) {
            form.findViewById(R.id.get_address).performClick();
            // The progress dialog is read right after the click, while it is still the latest
            // dialog. The wait that follows ends when the lookup has finished and dismissed it.
            ProgressDialog asking = (ProgressDialog) ShadowDialog.getLatestDialog();
            waitFor(() -> !asking.isShowing());
            // Saving the fragment's state after a failed lookup must not throw for either form.
            form.getSupportFragmentManager().findFragmentById(R.id.container).onSaveInstanceState(new Bundle());
        }
        assertEquals("4 Main Road", text(edit, R.id.address_manual_input));
    }

    /**
     * Once the app's picture folders cannot be created, the camera is started with no output file.
     * A photo already in the form stays in its saved state. On the details screen, a listing photo
     * loaded from the network keeps its http address in the local database.
     */
    @Test
    public void withoutAPicturesFolderTheCameraStartsWithoutAFileAndPhotosKeepTheirAddress() throws Exception {
        String id = seed("12500", "40000");
        // Puts one photo on the server for the listing, so the details screen later loads it over
        // the network.
        new NetworkActions().uploadPhoto(user, id, jpeg(new File(app.getCacheDir(), "n.jpg")).getPath());
        MainHolderActivity add = openAddScreen();
        // The first photo is taken while the folders can still be made. This creates the folder
        // that the rename below moves away.
        takePhoto(add);
        // The app's folders under Pictures lead into a plain file, so none of them can be made.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File plain = jpeg(new File(app.getCacheDir(), "plain.jpg"));
        // The rename only succeeds if the earlier photo created that folder, so this also asserts
        // the folder exists.
        assertTrue(new File(pictures, "PropChamp").renameTo(new File(pictures, "earlier")));
        for (String folder : new String[]{"PropChamp", "ListingPhotos", "PropertyManager"}) {
            // Each link targets a path beneath the regular file plain.jpg. Creating a directory
            // through such a link fails, which is how every folder the app tries is kept from
            // being made.
            Files.createSymbolicLink(new File(pictures, folder).toPath(), new File(plain, folder).toPath());
        }
        add.findViewById(R.id.cameraBtn).performClick();
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        // Without a folder the app gives the camera no EXTRA_OUTPUT, instead of a path it cannot
        // write.
        assertNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent());
        LandingActivity landing = landing();
        MainHolderActivity edit = openEditScreen(landing).get();
        edit.findViewById(R.id.cameraBtn).performClick();
        // The edit screen must take the same path as the add screen.
        assertNull(shadowOf(edit).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Bundle kept = new Bundle();
        add.getSupportFragmentManager().findFragmentById(R.id.container).onSaveInstanceState(kept);
        // Only the photo taken before the folders broke is kept, so the camera's empty result
        // added none.
        assertEquals(1, kept.getStringArrayList("picurl").size());

        row(landing, 0).findViewById(R.id.listings_container).performClick();
        MainHolderActivity details = Robolectric.buildActivity(MainHolderActivity.class,
                shadowOf(landing).getNextStartedActivity()).setup().get();
        // The photo arrives as Picasso hands it to its target.
        ((DownloaderImagerView) details.findViewById(R.id.property_image))
                .onBitmapLoaded(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
        // The loaded bitmap cannot be saved into the picture folders, so the stored picture must
        // still point at its server http address.
        assertTrue(new RoomysDatabaseHelper(app).getPicturesDao().queryForAll().get(0).getPic().startsWith("http"));
    }

    /**
     * The call button wraps a dial intent with a tel uri in the intent it starts. The details
     * pager shows the one uploaded photo both before and after the screen is recreated, neither
     * duplicated nor dropped.
     */
    @Test
    public void detailsCallTheOwnerAndShowTheirPhotosOnceRecreated() throws Exception {
        String id = seed("12500", "40000");
        new NetworkActions().uploadPhoto(user, id, jpeg(new File(app.getCacheDir(), "n.jpg")).getPath());
        LandingActivity landing = landing();
        row(landing, 0).findViewById(R.id.listings_container).performClick();
        ActivityController<MainHolderActivity> details = Robolectric.buildActivity(MainHolderActivity.class,
                shadowOf(landing).getNextStartedActivity()).setup();
        details.get().findViewById(R.id.call).performClick();
        // The started intent carries the dial intent as EXTRA_INTENT, the same layout a chooser
        // uses.
        Intent dial = shadowOf(details.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());

        assertEquals(1, photoPager(details.get()).getChildCount());
        details.recreate();
        assertEquals(1, photoPager(details.get()).getChildCount());
    }

    /** The pager of the details screen, which shows the property's photos. */
    private static ViewPager photoPager(MainHolderActivity details) {
        // Looks inside the fragment hosted in R.id.container, which on this screen is the details
        // fragment. The view is read straight from it, so this must run after setup.
        return (ViewPager) details.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.pager);
    }

    /**
     * Clicks edit on the first row of the landing list and builds the screen from the intent the
     * landing started. setup takes it through create, start, resume and becoming visible.
     */
    private ActivityController<MainHolderActivity> openEditScreen(LandingActivity landing) {
        row(landing, 0).findViewById(R.id.edit_listing).performClick();
        return Robolectric.buildActivity(MainHolderActivity.class, shadowOf(landing).getNextStartedActivity()).setup();
    }

    /**
     * Hands the form a gallery result carrying the given paths under "all_path", for the picker
     * that the multiple button starts. The paths end up in the form's photo strip.
     */
    private static void pick(MainHolderActivity form, String... paths) {
        form.findViewById(R.id.multiple).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("all_path", paths));
    }

    /**
     * The full add flow. The form is filled, the deposit is made not negotiable and the address is
     * looked up before the save. The listing gets a server id and is stored with the user's id.
     * Its photo stays at "failure" until the upload service runs and then becomes "success".
     * Backing out and answering no finishes the screen.
     */
    @Test
    public void addAPropertyWithACameraPhoto() throws Exception {
        MainHolderActivity add = openAddScreen();
        fillForm(add, "15000", "50000");
        CheckBox deposit = (CheckBox) add.findViewById(R.id.deposit_negotiable);
        // Both negotiable boxes start checked. One click unchecks deposit, so the server later
        // reports rent 1 and deposit 0.
        assertTrue(((CheckBox) add.findViewById(R.id.rent_negotiable)).isChecked() && deposit.isChecked());
        deposit.performClick();
        add.findViewById(R.id.get_address).performClick();
        // HostGeocoder gives every non-zero fix the same address, so the lookup fills the field
        // with it.
        waitFor(() -> "12 MG Road, Bengaluru".equals(text(add, R.id.address_manual_input)));

        add.findViewById(R.id.save_property).performClick();
        assertEquals("Property listed", ShadowToast.getTextOfLatestToast());
        RoomysDatabaseHelper db = new RoomysDatabaseHelper(app);
        // The server id is set asynchronously after the save, so the wait keeps the reads below
        // from racing it.
        waitFor(() -> db.getPropertyDao().queryForAll().get(0).getServerId() != null);
        Property stored = db.getPropertyDao().queryForAll().get(0);
        assertEquals("12 MG Road, Bengaluru", stored.getAddress());
        assertEquals(user, stored.getUser_id());
        Pictures photo = db.getPicturesDao().queryForAll().get(0);
        assertEquals(stored.getServerId(), photo.getServer_id());
        // The photo is linked to the listing but not yet uploaded. Uploads happen only in
        // UploadPhotoIntentService, which is run by hand below.
        assertEquals("failure", photo.getUpload_status());

        // Runs the upload service synchronously with the exact intent the app started, so the
        // photo reaches the server before the checks.
        Robolectric.buildIntentService(UploadPhotoIntentService.class, startedService(UploadPhotoIntentService.class))
                .create().handleIntent();
        assertEquals("success", db.getPicturesDao().queryForAll().get(0).getUpload_status());
        JsonObject onServer = details(token, stored.getServerId());
        assertEquals("15000", onServer.get("rent").getAsString());
        assertEquals(1, onServer.getAsJsonArray("pic").size());
        JsonObject listed = reply("/prop/user/fetchProperties", token, "{}").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("1 0", listed.get("rent_negotiable").getAsString() + " " + listed.get("deposit_negotiable").getAsString());

        add.onBackPressed();
        // The back press posts the dialog fragment's transaction, and idling the main looper
        // commits it so findFragmentByTag can see it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SavePropertyDialog ask = (SavePropertyDialog) add.getSupportFragmentManager().findFragmentByTag("Save Property");
        ask.getDialog().findViewById(R.id.no_property).performClick();
        assertTrue(add.isFinishing());
    }

    /**
     * Three refusals in order, each leaving nothing stored. An empty form puts an error on the
     * rent field. Rent of 60000 above a deposit of 50000 raises a toast. With no active network an
     * alert offers to enable it.
     */
    @Test
    public void addRefusesAnIncompleteFormRentAboveDepositAndNoNetwork() throws Exception {
        MainHolderActivity add = openAddScreen();
        add.findViewById(R.id.save_property).performClick();
        assertEquals("Enter Rent", ((EditText) add.findViewById(R.id.required_rent_value)).getError().toString());

        fillForm(add, "60000", "50000");
        add.findViewById(R.id.save_property).performClick();
        assertEquals("Rent cannot be more then Deposit !", ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Resetting first clears any earlier alert, so the wait below ends only on the one the
        // save raises.
        ShadowAlertDialog.reset();
        add.findViewById(R.id.save_property).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Internet is disabled in your device. Would you like to enable it?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, new RoomysDatabaseHelper(app).getPropertyDao().countOf());
    }

    /**
     * The multiple button's picker resolves to MultiGalleryActivity. That gallery lists the media
     * store's images, and tapping both and pressing OK returns them to the form. The form then
     * shows two photos and disables its camera button.
     */
    @Test
    public void galleryPhotosArePickedInTheMultiGallery() throws Exception {
        MainHolderActivity add = openAddScreen();
        // The gallery reads file paths from DATA and ids from _ID. The two rows are given ids 2
        // and 1, out of order.
        HostMediaStore.images = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
        HostMediaStore.images.addRow(new Object[]{jpeg(new File(app.getCacheDir(), "a.jpg")).getPath(), 2});
        HostMediaStore.images.addRow(new Object[]{jpeg(new File(app.getCacheDir(), "b.jpg")).getPath(), 1});

        add.findViewById(R.id.multiple).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MultiGalleryActivity.class.getName(),
                app.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
        // The gallery is built from a copy of the pick intent, so it sees the same extras the form
        // sent.
        MultiGalleryActivity gallery = Robolectric.buildActivity(MultiGalleryActivity.class, new Intent(pick)).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
        // Positions 0 and 1 are the two cursor rows. Tapping each one selects it.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        gallery.findViewById(R.id.btnGalleryOk).performClick();
        assertTrue(gallery.isFinishing());

        // Sends back the gallery's own result intent, so the form parses exactly what the gallery
        // produced.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        assertEquals(2, ((ViewGroup) add.findViewById(R.id.photos_holder)).getChildCount());
        assertFalse(add.findViewById(R.id.cameraBtn).isEnabled());
    }

    /**
     * Editing a seeded listing shows its stored values, saves the new rent both locally and on the
     * server, links a newly taken photo to the server id, and uploads it once the service runs.
     */
    @Test
    public void editAListingUpdatesServerAndLocal() throws Exception {
        String id = seed("12000", "40000");
        LandingActivity landing = landing();
        row(landing, 0).findViewById(R.id.edit_listing).performClick();
        MainHolderActivity edit = Robolectric.buildActivity(MainHolderActivity.class,
                shadowOf(landing).getNextStartedActivity()).setup().get();
        assertEquals("12000", text(edit, R.id.required_rent_value));
        // The seed sends BHK "2", so the matching radio button must come up checked.
        assertTrue(((android.widget.RadioButton) edit.findViewById(R.id.two_bhk)).isChecked());
        ((EditText) edit.findViewById(R.id.required_rent_value)).setText("13000");
        takePhoto(edit);
        edit.findViewById(R.id.save_property).performClick();
        assertEquals("Property Updated", ShadowToast.getTextOfLatestToast());
        RoomysDatabaseHelper db = new RoomysDatabaseHelper(app);
        assertEquals("13000", db.getPropertyDao().queryForAll().get(0).getRent());
        // The photo is linked to the server id asynchronously, so the wait ends only once the link
        // is made.
        waitFor(() -> id.equals(db.getPicturesDao().queryForAll().get(0).getServer_id()));
        assertEquals("13000", details(token, id).get("rent").getAsString());
        Robolectric.buildIntentService(UploadPhotoIntentService.class, startedService(UploadPhotoIntentService.class))
                .create().handleIntent();
        assertEquals(1, details(token, id).getAsJsonArray("pic").size());
        assertEquals("success", db.getPicturesDao().queryForAll().get(0).getUpload_status());
    }

    /**
     * The landing fetches the user's listings from the server newest first and stores them with
     * their photos. Tapping a row opens the details screen showing the newest listing's amounts,
     * landmark and one photo.
     */
    @Test
    public void myListingsAreFetchedNewestFirstAndOpenTheirDetails() throws Exception {
        seed("11000", "30000");
        // The second seed is the newest, so it must appear at row 0.
        String newest = seed("21000", "60000");
        new NetworkActions().uploadPhoto(user, newest, jpeg(new File(app.getCacheDir(), "n.jpg")).getPath());

        LandingActivity landing = landing();
        assertEquals("Rent : 21000", ((TextView) row(landing, 0).findViewById(R.id.rent)).getText().toString());
        assertEquals("Rent : 11000", ((TextView) row(landing, 1).findViewById(R.id.rent)).getText().toString());
        RoomysDatabaseHelper db = new RoomysDatabaseHelper(app);
        assertEquals(2, db.getPropertyDao().countOf());
        // The photo was uploaded directly, so the copy fetched into the local database is already
        // marked "success".
        assertEquals("success", db.getPicturesDao().queryForAll().get(0).getUpload_status());

        row(landing, 0).findViewById(R.id.listings_container).performClick();
        Intent open = shadowOf(landing).getNextStartedActivity();
        // The int extra defaults to 0 if absent, and the assertion needs it to equal the details
        // page constant.
        assertEquals(MainHolderActivity.PROPERTY_DETAILS_FRAGMENT, open.getIntExtra(MainHolderActivity.DISPLAY_PAGE, 0));
        MainHolderActivity details = Robolectric.buildActivity(MainHolderActivity.class, open).setup().get();
        assertTrue(text(details, R.id.rent).contains("21000"));
        assertTrue(text(details, R.id.deposit).contains("60000"));
        // The landmark seeded for every listing starts with this word.
        assertTrue(text(details, R.id.location).contains("Koramangala"));
        View page = details.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals(1, ((ViewPager) page.findViewById(R.id.pager)).getAdapter().getCount());
    }

    /**
     * After the user sends a connection request and the peer accepts it, the share dialog lists
     * the peer as its first choice and sends the listing to them. Its second choice opens a system
     * chooser with a text message that includes the rent.
     */
    @Test
    public void shareAListingWithAConnectionOrThroughApps() throws Exception {
        String other = signUp("peer");
        String otherToken = logIn(other);
        // Logging the peer in happens in between, so the user logs in again and the later calls
        // use the user's current token.
        token = logIn(user);
        post("/prop/broker/send_req", token, "{\"data\":{\"profile_id\":\"" + other + "\"}}");
        // Status "1" sent by the peer accepts the request, which makes the peer a connection of
        // the user.
        post("/prop/broker/connectStatus", otherToken, "{\"data\":{\"profile_id\":\"" + user + "\",\"status\":\"1\"}}");
        String id = seed("14000", "45000");

        LandingActivity landing = landing();
        AlertDialog agents = openShare(landing);
        assertEquals("Broker " + other, shadowOf(agents).getItems()[0].toString());
        shadowOf(agents).clickOnItem(0);
        waitFor(() -> "Property shared successfully".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject seen = post("/prop/broker/broker_profile", otherToken, "{\"data\":{\"profile_id\":\"" + user + "\"}}")
                .getAsJsonObject("RSVP").getAsJsonArray("shared_property").get(0).getAsJsonObject();
        // The field name is the server's own spelling.
        assertEquals(id, seen.get("propert_id").getAsString());

        AlertDialog again = openShare(landing);
        shadowOf(again).clickOnItem(1);
        Intent chooser = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Rent : 14000"));
    }

    /**
     * Closing a listing marks it inactive both locally and in the server's profile count. The
     * drawer's inactive view then lists it under a count of 1. Reopening it there brings the count
     * back to 0 and makes it active on both sides.
     */
    @Test
    public void closeAListingThenReopenItFromInactiveListings() throws Exception {
        seed("16000", "48000");
        // A second account reads the user's profile, giving a view of the open-listing count from
        // outside.
        String watcher = signUp("watch");
        String watcherToken = logIn(watcher);
        token = logIn(user);
        LandingActivity landing = landing();
        row(landing, 0).findViewById(R.id.closeHouseBtn).performClick();
        confirm(landing);
        waitFor(() -> "Property Deactivated".equals(ShadowToast.getTextOfLatestToast()));
        RoomysDatabaseHelper db = new RoomysDatabaseHelper(app);
        assertFalse(db.getPropertyDao().queryForAll().get(0).isActive());
        assertEquals("0", activeOnServer(watcherToken));

        ListView drawer = (ListView) landing.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Drawer position 4 opens the inactive listings view, whose title this test reads below.
        drawer.performItemClick(null, 4, 4);
        waitFor(() -> landing.findViewById(R.id.inactive_title) != null);
        assertEquals("Closed Houses (1)", text(landing, R.id.inactive_title));
        ListView closed = (ListView) landing.findViewById(R.id.post_listview);
        shadowOf(closed).populateItems();
        closed.getChildAt(0).findViewById(R.id.closeHouseBtn).performClick();
        // The toast from the close is still the latest one. Resetting it lets the wait below end
        // on the reopen's own toast.
        ShadowToast.reset();
        confirm(landing);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Closed Houses (0)", text(landing, R.id.inactive_title));
        assertTrue(db.getPropertyDao().queryForAll().get(0).isActive());
        assertEquals("1", activeOnServer(watcherToken));
    }

    /**
     * A picture stored locally with a server id and no upload status is picked up when the landing
     * starts. The pending upload service sends it, and it is marked "success".
     */
    @Test
    public void landingRetriesPhotosWhoseUploadFailed() throws Exception {
        String id = seed("17000", "51000");
        RoomysDatabaseHelper db = new RoomysDatabaseHelper(app);
        Pictures failed = new Pictures();
        failed.setPic(jpeg(new File(app.getCacheDir(), "f.jpg")).getPath());
        failed.setServer_id(id);
        db.getPicturesDao().create(failed);

        // Setting up the landing starts UploadPendingPhotos. startedService below fails the test
        // if it was not started.
        Robolectric.buildActivity(LandingActivity.class).setup();
        Robolectric.buildIntentService(UploadPendingPhotos.class, startedService(UploadPendingPhotos.class))
                .create().handleIntent();
        assertEquals("success", db.getPicturesDao().queryForAll().get(0).getUpload_status());
        assertEquals(1, details(token, id).getAsJsonArray("pic").size());
    }

    // ---- the user's steps ----

    private MainHolderActivity openAddScreen() {
        // The add button's intent must ask for the add page. The method waits for the location
        // client, so the camera and address actions work on the returned screen.
        LandingActivity landing = landing();
        landing.findViewById(R.id.mAddProperty).performClick();
        Intent add = shadowOf(landing).getNextStartedActivity();
        assertEquals(MainHolderActivity.ADD_PROPERTY_FRAGMENT, add.getIntExtra(MainHolderActivity.DISPLAY_PAGE, 0));
        MainHolderActivity activity = Robolectric.buildActivity(MainHolderActivity.class, add).setup().get();
        waitFor(() -> activity.getGoogleApiClient().isConnected());
        return activity;
    }

    /** The home screen on My Listings, after its list (fetched from the server when none is stored) is shown. */
    private LandingActivity landing() {
        // The list and its empty view belong to a fragment that appears after setup, so both are
        // waited for before being read.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        waitFor(() -> landing.findViewById(R.id.post_listview) != null && landing.findViewById(R.id.empty) != null);
        ListView list = (ListView) landing.findViewById(R.id.post_listview);
        // && binds tighter than ||, so the wait ends once the list has an adapter, or once the
        // empty view is visible and the "No property listed" toast has been shown.
        waitFor(() -> list.getAdapter() != null || landing.findViewById(R.id.empty).getVisibility() == View.VISIBLE
                && "No property listed".equals(ShadowToast.getTextOfLatestToast()));
        return landing;
    }

    /**
     * populateItems lays out the list so its child views exist. The position is a child index,
     * which matches the adapter position only while the first row is at the top.
     */
    private View row(LandingActivity landing, int position) {
        ListView list = (ListView) landing.findViewById(R.id.post_listview);
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** Fills every field of the add/edit form: radio groups, amounts, bathrooms, date, landmark, a photo. */
    private void fillForm(MainHolderActivity form, String rent, String deposit) throws IOException {
        ((EditText) form.findViewById(R.id.required_rent_value)).setText(rent);
        ((EditText) form.findViewById(R.id.required_deposit_value)).setText(deposit);
        ((EditText) form.findViewById(R.id.areaEditText)).setText("1200");
        // Each id is one choice in a radio group of the form. One click selects it, which covers
        // every group.
        for (int id : new int[]{R.id.two_bhk, R.id.apartment, R.id.family, R.id.floor_two, R.id.kaveri,
                R.id.semi_furnished, R.id.attached, R.id.cp_yes, R.id.two_wp_no, R.id.lift_yes, R.id.security_yes,
                R.id.pb_no, R.id.fa_yes}) {
            form.findViewById(id).performClick();
        }
        // button2 of the bathroom counter is clicked once.
        form.findViewById(R.id.bathrooms_counter).findViewById(R.id.button2).performClick();
        form.findViewById(R.id.showpicker).performClick();
        // Showing the date picker is posted to the main looper, so idling is needed before the
        // dialog can be read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so month 0 is January and the field reads
        // 15/01/2030.
        date.updateDate(2030, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("15/01/2030", text(form, R.id.available_by));
        AutoCompleteTextView landmark = (AutoCompleteTextView) form.findViewById(R.id.landmark_input);
        landmark.requestFocus();
        landmark.setText("Kora");
        // The suggestions arrive asynchronously after the text changes. Focus is requested first
        // so the field reacts to the typed text.
        waitFor(() -> landmark.getAdapter().getCount() > 0);
        // Calls the listener directly for the first suggestion, as tapping it would.
        landmark.getOnItemClickListener().onItemClick(null, landmark, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        takePhoto(form);
    }

    /** The camera writes its photo where the app asked, and answers OK. */
    private void takePhoto(MainHolderActivity form) throws IOException {
        // Presses the camera button and checks that the started intent is an image capture.
        form.findViewById(R.id.cameraBtn).performClick();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output uri's id indexes HostMediaStore.scanned. The JPEG is written there before the
        // OK result, so the file exists when the app handles it.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(HostMediaStore.scanned.get((int) ContentUris.parseId(output))));
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    /**
     * Resets the shadow, taps share on the first row and waits for the choice dialog.
     * ProgressDialog is an AlertDialog too, so without the instanceof check the wait could end on
     * the loading dialog shown while connections are fetched.
     */
    private AlertDialog openShare(LandingActivity landing) {
        ShadowAlertDialog.reset();
        row(landing, 0).findViewById(R.id.propertyShareTv).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses Yes on the confirm dialog that a list row opened. */
    private void confirm(FragmentActivity activity) {
        // The dialog fragment's commit is posted, so idling the main looper adds it before the
        // search.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        InfoDialogsFragment dialog = find(activity.getSupportFragmentManager().getFragments());
        assertNotNull(dialog);
        // button1 is pressed as the dialog's Yes.
        dialog.getDialog().findViewById(R.id.button1).performClick();
    }

    /**
     * Searches depth first through the given fragments and each one's child fragments, and returns
     * the first InfoDialogsFragment that is added. A null list gives null, and null entries are
     * skipped.
     */
    private static InfoDialogsFragment find(List<Fragment> fragments) {
        if (fragments == null) return null;
        for (Fragment f : fragments) {
            if (f instanceof InfoDialogsFragment && f.isAdded()) return (InfoDialogsFragment) f;
            InfoDialogsFragment nested = f == null ? null : find(f.getChildFragmentManager().getFragments());
            if (nested != null) return nested;
        }
        return null;
    }

    // ---- host and back end ----

    private Intent startedService(Class<?> service) {
        // Each call takes the next started service off the shadow's queue, so services started
        // before the match are dropped. A second lookup for the same class needs a new start.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) return i;
        }
        // Reached only when the queue empties with no match.
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    /**
     * Writes a black 64 by 48 JPEG over any existing file, after making its parent folders, and
     * returns the same File so calls can be chained.
     */
    private static File jpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A complete 2 BHK listing of the user, stored on the server only; returns its server id. */
    private String seed(String rent, String deposit) {
        // Builds the listing by string concatenation, so rent and deposit must not contain quotes.
        // Reads back the propertyId from the reply.
        return post("/prop/property/add_new", token, "{\"type\":\"posting\",\"data\":{\"User_id\":\"" + user
                + "\",\"Rent\":\"" + rent + "\",\"Deposit\":\"" + deposit + "\",\"Area\":\"1100\",\"BHK\":\"2\","
                + "\"HouseType\":\"Apartment\",\"TenantType\":\"Family\",\"floor\":\"2\",\"Water_Supply\":\"Kaveri\","
                + "\"Furnished\":\"1\",\"BathroomsType\":\"Attached\",\"Bathrooms\":\"2\",\"Car_parking\":true,"
                + "\"two_wheeler_parking\":true,\"lift\":true,\"security\":false,\"powerBackup\":true,"
                + "\"fullAmmenities\":false,\"facing\":\"East\",\"Available_From\":\"01/02/2030\","
                + "\"landmark\":\"Koramangala, Bengaluru, Karnataka, India\",\"Lat\":\"12.9352\",\"Long1\":\"77.6245\","
                + "\"address\":\"4 Main Road\"}}").get("propertyId").getAsString();
    }

    /**
     * Reads the RSVP object of the property's shared details. Tests read "rent" and the "pic"
     * array from it.
     */
    private static JsonObject details(String token, String id) {
        return post("/prop/broker/sharedDetails", token, "{\"data\":{\"property_id\":\"" + id + "\"}}")
                .getAsJsonObject("RSVP");
    }

    /** The user's count of open listings as another broker sees it on the profile. */
    private String activeOnServer(String watcherToken) {
        return post("/prop/broker/broker_profile", watcherToken, "{\"data\":{\"profile_id\":\"" + user + "\"}}")
                .getAsJsonObject("RSVP").getAsJsonObject("stats").get("totalProp").getAsString();
    }

    /**
     * Writes a PNG carrying a tEXt text chunk, built through ImageIO's native PNG metadata tree,
     * and checks that the upload returns a result and the server stores one picture.
     */
    @Test
    public void aPngPhotoWithTextMetadataUploads() throws Exception {
        String id = seed("13000", "40000");
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
        IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), null);
        // The tree pairs one tEXtEntry node, giving keyword and value, with a root named after the
        // native format. mergeTree needs that name both on the root and in its call.
        IIOMetadataNode text = new IIOMetadataNode("tEXtEntry"), root = new IIOMetadataNode("javax_imageio_png_1.0");
        text.setAttribute("keyword", "Software");
        text.setAttribute("value", "Screenshot");
        root.appendChild(new IIOMetadataNode("tEXt")).appendChild(text);
        meta.mergeTree("javax_imageio_png_1.0", root);
        File png = new File(app.getCacheDir(), "s.png");
        // try-with-resources closes the stream, so the file is complete before the upload reads
        // it.
        try (ImageOutputStream out = ImageIO.createImageOutputStream(png)) {
            writer.setOutput(out);
            writer.write(new IIOImage(image, null, meta));
        }
        assertNotNull(new NetworkActions().uploadPhoto(user, id, png.getPath()));
        assertEquals(1, details(token, id).getAsJsonArray("pic").size());
    }

    @Test
    public void aStatusTheServerRefusesIsNotKeptLocally() throws Exception {
        seed("18000", "52000");
        LandingActivity landing = landing();
        RoomysDatabaseHelper db = new RoomysDatabaseHelper(app);
        // From here the test's copy of token no longer matches the app's session, so the next
        // close is refused.
        token(user); // the broker logs in on another phone: this one's token goes stale
        row(landing, 0).findViewById(R.id.closeHouseBtn).performClick();
        confirm(landing);
        // The progress dialog closing marks the refused call as finished.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(db.getPropertyDao().queryForAll().get(0).isActive());
        assertEquals(1, ((ListView) landing.findViewById(R.id.post_listview)).getAdapter().getCount());

        // Logging in again refreshes the token, and this close succeeds.
        token = logIn(user);
        row(landing, 0).findViewById(R.id.closeHouseBtn).performClick();
        confirm(landing);
        waitFor(() -> "Property Deactivated".equals(ShadowToast.getTextOfLatestToast()));
        ListView drawer = (ListView) landing.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(null, 4, 4);
        waitFor(() -> landing.findViewById(R.id.inactive_title) != null);
        // Makes the token stale again, so the reopen below is refused.
        token(user);
        ListView closed = (ListView) landing.findViewById(R.id.post_listview);
        shadowOf(closed).populateItems();
        closed.getChildAt(0).findViewById(R.id.closeHouseBtn).performClick();
        confirm(landing);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The inactive list and the local record must both still show the listing as closed.
        assertEquals("Closed Houses (1)", text(landing, R.id.inactive_title));
        assertFalse(db.getPropertyDao().queryForAll().get(0).isActive());
    }

    /**
     * Replies that arrive after their screen was destroyed must do nothing. Listings fetched for a
     * destroyed fragment are not stored, and a later landing still fetches and shows them. A
     * shared property's details reply after the profile screen is destroyed starts no activity.
     */
    @Test
    public void repliesThatComeAfterTheScreenWasLeftAreDropped() throws Exception {
        seed("19000", "55000");
        ActivityController<FragmentActivity> listings = Robolectric.buildActivity(FragmentActivity.class).setup();
        listings.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MyListingFragment.newInstance(0)).commitNow(); // fetches the listings
        listings.pause().stop().destroy(); // left while they are fetched
        // noCallOnItsWay is the wait's condition, so it ends once no call is pending, and then
        // idling the main looper runs any late callbacks.
        waitFor(AppTest::noCallOnItsWay);
        shadowOf(Looper.getMainLooper()).idle();
        // The late fetch stored nothing, so the landing below must fetch from the server itself.
        assertEquals(0, new RoomysDatabaseHelper(app).getPropertyDao().countOf());
        assertEquals("Rent : 19000", ((TextView) row(landing(), 0).findViewById(R.id.rent)).getText().toString());

        String other = signUp("peer");
        String otherToken = logIn(other);
        token = logIn(user);
        post("/prop/broker/send_req", token, "{\"data\":{\"profile_id\":\"" + other + "\"}}");
        post("/prop/broker/connectStatus", otherToken, "{\"data\":{\"profile_id\":\"" + user + "\",\"status\":\"1\"}}");
        // The peer posts a bare listing of its own, then shares it with the user so it shows on
        // the shared tab.
        String id = post("/prop/property/add_new", otherToken, "{\"data\":{\"BHK\":\"2\",\"Rent\":\"20000\"}}").get("propertyId").getAsString();
        post("/prop/broker/shareprop", otherToken, "{\"data\":{\"property_id\":\"" + id + "\",\"user2\":\"" + user + "\"}}");
        // The profile screen reads the profile to show from this static field, so it is set before
        // the screen is built.
        PropertyManagerApp.otherProfileId = other;
        ActivityController<MainHolderActivity> profile = Robolectric.buildActivity(MainHolderActivity.class, new Intent(app,
                MainHolderActivity.class).putExtra(MainHolderActivity.DISPLAY_PAGE, MainHolderActivity.PROFILE_FRAGMENT)).setup();
        FragmentTabHost tabs = (FragmentTabHost) profile.get().findViewById(android.R.id.tabhost);
        waitFor(tabs::isShown);
        // Tab 1 is the shared listings tab, and its list is waited for until it holds the one
        // shared property.
        tabs.setCurrentTab(1);
        waitFor(() -> profile.get().findViewById(R.id.sharedPropLv) != null
                && ((ListView) profile.get().findViewById(R.id.sharedPropLv)).getAdapter().getCount() == 1);
        ((ListView) profile.get().findViewById(R.id.sharedPropLv)).performItemClick(null, 0, 0);
        profile.pause().stop().destroy(); // left while the tapped property's details are fetched
        waitFor(AppTest::noCallOnItsWay);
        shadowOf(Looper.getMainLooper()).idle();
        // No activity was started by the details reply that came in after the destroy.
        assertNull(shadowOf(profile.get()).getNextStartedActivity());
    }

    @Test
    public void recycledRowsShowNeitherTheLastPhotoNorItsValues() throws Exception {
        RoomysDatabaseHelper db = new RoomysDatabaseHelper(app);
        Property withPhoto = new Property(), without = new Property();
        // Creating the properties assigns their ids, which the picture then references.
        db.getPropertyDao().create(withPhoto);
        db.getPropertyDao().create(without);
        Pictures photo = new Pictures();
        photo.setProperty_id(withPhoto.getId());
        photo.setPic(jpeg(new File(app.getCacheDir(), "row.jpg")).getPath());
        db.getPicturesDao().create(photo);
        // Baseline count of open databases, compared after each adapter's lookups.
        int open = openDatabases();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<Property> rows = new ArrayList<>(Arrays.asList(withPhoto, without));
        // All three adapters get the same two rows and host. The lambdas are listeners that do
        // nothing.
        for (BaseAdapter adapter : new BaseAdapter[]{
                new ListingsAdapter(host, rows, host.getSupportFragmentManager(), (n, a) -> { }),
                new InactiveListingsAdapter(host, rows, host.getSupportFragmentManager(), n -> { }),
                new SuggestedPropertyAdapter(host, rows, host.getSupportFragmentManager())}) {
            View row = adapter.getView(0, null, null);
            ImageView image = (ImageView) row.findViewById(R.id.profilePic);
            Drawable first = image.getDrawable();
            // Passing the first row's view back as convertView reuses it for position 1.
            adapter.getView(1, row, null); // recycled at once for the property without a picture
            Drawable reset = image.getDrawable();
            assertNotSame(first, reset);
            lookupsDone();
            // Same drawable after the lookups finish, so position 0's result did not land on the
            // reused row.
            assertSame(reset, image.getDrawable()); // the first property's late lookup shows nothing here
            assertEquals(open, openDatabases()); // each row's lookup closed its database
        }

        SharedProperty villa = new SharedProperty(), bare = new SharedProperty();
        villa.setPic("file://" + photo.getPic());
        villa.setHouseType("Villa");
        villa.setBhk("4");
        villa.setDeposit("90000");
        villa.setRent("30000");
        SharedPropertyAdapter shared = new SharedPropertyAdapter(host, Arrays.asList(villa, bare));
        View row = shared.getView(0, null, null);
        ImageView image = (ImageView) row.findViewById(R.id.propertyPicIv);
        Drawable shown = image.getDrawable();
        shared.getView(1, row, null);
        assertNotSame(shown, image.getDrawable());
        for (int label : new int[]{R.id.houseTypeTv, R.id.bhkTv, R.id.depositTv, R.id.rentTv}) {
            assertEquals("", ((TextView) row.findViewById(label)).getText().toString());
        }
    }

    /** Waits for the row lookups queued so far, then lets their results reach the rows. */
    private static void lookupsDone() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in the order they are queued, so once this
        // no-op task finishes, every task queued before it has run. Tasks on other executors are
        // not covered.
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get();
        // Idling then delivers the results those tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int openDatabases() {
        int open = 0;
        // getActiveDatabases is a non-public static method of SQLiteDatabase, so it is called
        // through reflection. Only databases still open are counted.
        for (SQLiteDatabase db : ReflectionHelpers.<List<SQLiteDatabase>>callStaticMethod(SQLiteDatabase.class, "getActiveDatabases")) {
            if (db.isOpen()) open++;
        }
        return open;
    }
}

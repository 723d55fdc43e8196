/*
 * Sends requests built from a RequestPackage and returns the response body as a string, or null on
 * failure. getData uses an HttpURLConnection from OkHttp's URL factory for a plain GET, or a POST
 * with a JSON body. The two multipart methods build a form with a "json" part followed by one
 * "roomy" part per picture path, then post it with OkHttp. All three block the calling thread
 * until the reply arrives. getDataMultiPartProfilePic first stores its Context in a static field,
 * which picture decoding then reads.
 */
package in.pm.android.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import in.pm.android.app.GeneralUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

public class HttpManager {

    /**
     * Connect timeout in milliseconds, 5000 being five seconds; only getData sets it on its
     * connection.
     */
    private final static int CONNECTION_TIMEOUT = 5000;
    /**
     * Set by getDataMultiPartProfilePic on each call and then passed to
     * GeneralUtil.getBitmapFromUri; being static, it is shared by all callers.
     */
    private static Context context;

    //GET & POST
    public static String getData(RequestPackage p) {
        BufferedReader reader = null;
        String uri = p.getUri();
        // For GET the parameters travel in the query string, e.g. uri "a/b" with params "x=1"
        // becomes "a/b?x=1"; the method string must match exactly, so "get" takes neither branch.
        if (p.getMethod().equals("GET")) {
            uri += "?" + p.getEncodedParams();
        }

        String result = null;
        try {
            URL url = new URL(uri);
            OkHttpClient client = new OkHttpClient();
            OkUrlFactory okUrlFactory = new OkUrlFactory(client);
            HttpURLConnection con = okUrlFactory.open(url);

            con.setConnectTimeout(CONNECTION_TIMEOUT);
            con.setRequestMethod(p.getMethod());

            // The JSON is serialized for every method but only POST writes it; a null JSON
            // parameter throws here and getData returns null.
            String paramnew = p.getJsonParam().toString();
            Log.i("final sent json", paramnew);
            if (p.getMethod().equals("POST")) {
                // setDoOutput must precede getOutputStream; the writer is flushed but left open,
                // and asking for the input stream afterwards sends the request and waits for the
                // reply.
                con.setDoOutput(true);
                OutputStreamWriter writer = new OutputStreamWriter(con.getOutputStream());
                writer.write(paramnew);
                writer.flush();
            }

            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

            String line;

            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each is put back as "\n"; a body without a
                // final newline gains one.
                sb.append(line + "\n");
            }

            result = sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            // A failure while closing discards a result already read, so the caller sees null.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = null;
                }
            }
        }
        return result;

    }

    /**
     * Posts the JSON and every readable picture as one multipart form and returns the body of a
     * 2xx reply, or null on another status or an I/O error; a picture for which
     * GeneralUtil.reduceImage returns null is left out of the form.
     */
    public static String getDataMultiPart(RequestPackage requestPackage) {

        OkHttpClient client = new OkHttpClient();
        MultipartBuilder multipartBuilder = new MultipartBuilder();
        multipartBuilder.type(MultipartBuilder.FORM);
        String filepath = null;
        multipartBuilder.addFormDataPart("json", "json",
                RequestBody.create(MediaType.parse("application/json"), requestPackage.getJsonParam().toString()));

        // Every picture part uses this same field name and file name, so the server receives them
        // as repeated fields in list order.
        String fieldname = "roomy";

        for (int i = 0; i < requestPackage.getPics().size(); i++) {
            filepath = requestPackage.getPics().get(i);
            Log.i("getDataMultiPart", "path of the pic is " + filepath);

            // Drops the first five characters, the "file:" scheme prefix: "file:/sdcard/a.jpg"
            // becomes "/sdcard/a.jpg".
            if (filepath.contains("file:/")) {
                filepath = filepath.substring(5);
            }
            // The downscaled bitmap is re-encoded as JPEG at quality 90, which holds no EXIF
            // block; the steps below read it from the original file.
            Bitmap bitmap = GeneralUtil.reduceImage(filepath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if(bitmap!=null)
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                IImageMetadata metadata = null;
                TiffOutputSet outputSet = null;
                byte[] bytes = baos.toByteArray();
                try {
                    // Metadata comes from the original path, not the re-encoded bytes, because the
                    // compressed bitmap carries none.
                    metadata = Sanselan.getMetadata(new File(filepath));
                } catch (ImageReadException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Stays null if reading failed or the picture is not a JPEG, so the EXIF copy is
                // skipped and the plain bytes are sent.
                JpegImageMetadata jpegMetadata = metadata instanceof JpegImageMetadata ? (JpegImageMetadata) metadata : null;
                if (null != jpegMetadata) {
                    TiffImageMetadata exif = jpegMetadata.getExif();
                    if (null != exif) {

                        try {
                            outputSet = exif.getOutputSet();
                        } catch (ImageWriteException e) {
                            e.printStackTrace();
                        }
                    }

                }
                // Carry the original EXIF data over to the re-compressed image
                if (null != outputSet) {
                    try {
                        // bytes was copied out before this, so flushing and closing the buffer
                        // leave it unchanged; closing a ByteArrayOutputStream has no effect.
                        baos.flush();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    ByteArrayOutputStream rewrittenBaos = new ByteArrayOutputStream();
                    ExifRewriter er = new ExifRewriter();
                    try {
                        // Writes the re-encoded JPEG with the original EXIF into a new buffer
                        // without decoding the image data again.
                        er.updateExifMetadataLossless(bytes, rewrittenBaos, outputSet);
                        // Only a complete rewrite replaces the bytes; on an error the picture is
                        // sent without its EXIF.
                        bytes = rewrittenBaos.toByteArray();
                    } catch (ImageReadException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ImageWriteException e) {
                        e.printStackTrace();
                    }
                }
                multipartBuilder.addFormDataPart(fieldname, fieldname,
                        RequestBody.create(MediaType.parse("image/png"), bytes));
            }

        }

        // The request is posted to the package's URI whatever method the package names.
        RequestBody requestBody = multipartBuilder.build();
        String respone = null;
            Request request = new Request.Builder()
                    .url(requestPackage.getUri())
                    .post(requestBody)
                    .build();
        try {
            // execute blocks until the reply; a non-2xx status becomes an IOException so it takes
            // the same null-returning path as a network failure.
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

            // Read data from the response...
            respone = response.body().string();
            System.out.println("respone from getDataMultiPart is = "+respone);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return respone;

    }


    /**
     * Posts the JSON and each picture cropped to a square and encoded as PNG, returning the reply
     * body or null as getDataMultiPart does. No EXIF is carried over. Unlike getDataMultiPart, a
     * picture whose cropped bitmap is null still adds a part, with zero bytes.
     */
    public static String getDataMultiPartProfilePic(RequestPackage requestPackage,Context mContext) {

        // Stored before the loop because getBitmapFromUri below reads it.
        context = mContext;

        OkHttpClient client = new OkHttpClient();
        MultipartBuilder multipartBuilder = new MultipartBuilder();
        multipartBuilder.type(MultipartBuilder.FORM);
        String filepath = null;
        Log.d("getDataMultiPart",  "JSONParameter is "+requestPackage.getJsonParam().toString());
        multipartBuilder.addFormDataPart("json", "json",
                RequestBody.create(MediaType.parse("application/json"), requestPackage.getJsonParam().toString()));

        String fieldname = "roomy";


        for (int i = 0; i < requestPackage.getPics().size(); i++) {
            filepath = requestPackage.getPics().get(i);
            Log.i("getDataMultiPart", "path of the pic is " + filepath);

            if (filepath.contains("file:/")) {
                filepath = filepath.substring(5);
            }

            Bitmap sourcebitmap = GeneralUtil.getBitmapFromUri(filepath,context);
            Bitmap bitmap =
            GeneralUtil.cropBitmapToSquare(sourcebitmap);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if(bitmap!=null)
            {
                // PNG is lossless, so the quality argument 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            }
            byte[] bytes = baos.toByteArray();

            multipartBuilder.addFormDataPart(fieldname, fieldname,
                    RequestBody.create(MediaType.parse("image/png"), bytes));



        }






        RequestBody requestBody = multipartBuilder.build();
        String respone = null;
        Request request = new Request.Builder()
                .url(requestPackage.getUri())
                .post(requestBody)
                .build();
        try {
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

            // Read data from the response...
            respone = response.body().string();
            System.out.println("respone from getDataMultiPart is = " + respone);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return respone;

    }
}

/*
 * Shares a screenshot of a view. The view is drawn into a bitmap and saved as a PNG named after
 * the app in the cache's images folder. That file is exposed through a FileProvider content URI
 * and offered through the system share chooser, along with a share text and the website. Every
 * share first logs an analytics event naming the content type.
 */
package nl.talnotec.privateapp.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.firebase.FBLog;

public class ShareUtils
{
    /**
     * Content type codes passed as type; log maps them to names and also sends the number itself
     * as the item id.
     */
    public static final int CONTENT_TABLET = -1;
    public static final int CONTENT_LIVE = 0;
    public static final int CONTENT_HISTORY = 1;

    public static void share( FragmentActivity activity, int type )
    {
        // Uses the activity's content root, so everything the activity shows in its content area
        // is captured.
        View view = activity.findViewById( android.R.id.content );

        share( view,activity,type );
    }

    public static void share( View view, FragmentActivity activity, int type )
    {
        log( type );

        // The view must be laid out, because a zero width or height makes createBitmap throw;
        // RGB_565 has no alpha, so transparent areas come out black.
        Bitmap bitmap = Bitmap.createBitmap( view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565 );
        Canvas canvas = new Canvas( bitmap );
        view.draw( canvas );

        try
        {
            File file = new File( Application.context.getCacheDir(), "images" );
            // mkdirs is harmless when the folder already exists, and each share overwrites the
            // same file.
            file.mkdirs();
            FileOutputStream fos = new FileOutputStream( file + "/" + activity.getString( R.string.app_name ) + ".png" );

            bitmap.compress( Bitmap.CompressFormat.PNG,100, fos );
            fos.close();
        }
        catch ( IOException e )
        {
        }


        File imagePath = new File( Application.context.getCacheDir(), "images" );
        File newFile = new File( imagePath, activity.getString( R.string.app_name ) + ".png" );
        // The authority must match a FileProvider declared as this package name plus
        // ".fileprovider" that exposes the images folder, or getUriForFile throws.
        Uri contentUri = FileProvider.getUriForFile( Application.context, activity.getPackageName() + ".fileprovider", newFile );


        if ( contentUri != null )
        {
            Intent shareIntent = new Intent();
            shareIntent.setAction( Intent.ACTION_SEND );

            // The read grant lets the receiving app open the content URI.
            shareIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
            shareIntent.setDataAndType( contentUri, Application.context.getContentResolver().getType( contentUri ) );
            shareIntent.putExtra( Intent.EXTRA_STREAM, contentUri );
            shareIntent.putExtra( Intent.EXTRA_TEXT, activity.getString( R.string.share_text ) + "\n\n" + activity.getString( R.string.website ) );
            shareIntent.setType( "image/png" );
            activity.startActivity( Intent.createChooser( shareIntent, "Screenshot delen" ) );
        }
    }

    protected static void log( int type )
    {
        String contentType = "";

        // Unknown types keep the empty name but still send their number; for example 7 gives
        // content type "" and item id "7".
        switch ( type )
        {
            case CONTENT_LIVE:
                contentType = "live";
                break;
            case CONTENT_HISTORY:
                contentType = "history";
                break;
            case CONTENT_TABLET:
                contentType = "tablet";
                break;
        }

        FBLog.e( "share", "content_type", contentType, "item_id", type+"" );
    }
}

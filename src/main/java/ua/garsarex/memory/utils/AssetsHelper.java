/*
 * Loads pack images from the app's assets as drawables. A pack index and an image number become a
 * path under packs/<pack id>/, and the image can be scaled to a square. Also holds small helpers
 * for copying a stream and creating a directory.
 */
package ua.garsarex.memory.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ua.garsarex.memory.R;

public class AssetsHelper {
	
	public static final int IMAGES_AMOUNT = 50;
	private static final String PAGER_IMAGE = "/pager_image.png";
	private static final String PACKS = "packs/";
	private static final String LOG_TAG = "AssetsHelper";
		
	/**
	 * Returns null on any failure, such as a missing asset or an image that cannot be decoded,
	 * because every exception is caught and only printed.
	 */
	public static Drawable getDrawable(Context context, String imgUri, float boxSize) {
		Drawable d = null;
        try {
        	BitmapFactory.Options options = new BitmapFactory.Options();
	        InputStream ims = context.getAssets().open(imgUri);
	        Bitmap myBitmap = BitmapFactory.decodeStream(ims, null, options);
			// A boxSize of 0 keeps the image's own size; any other scales it to a boxSize square.
			if(boxSize != 0){
		        myBitmap = Bitmap.createScaledBitmap(myBitmap, (int)boxSize, (int)boxSize, true);
		    }
	        
            d = new BitmapDrawable(context.getResources(), myBitmap);
            ims.close();
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
        return d;
	}
	
	public static Drawable getImage(Context context, int packNumber, int imageNumber) {
		return getImage(context, packNumber, imageNumber, 0.0f);
	}
	
	/**
	 * Image number 0 selects pager_image.png; any other number n selects n.png. For example, image
	 * 7 loads packs/<id>/7.png. packNumber must be a valid index into packs_id.
	 */
	public static Drawable getImage(Context context, int packNumber, int imageNumber, float boxSize) {
        String themeID = context.getResources().getStringArray(R.array.packs_id)[packNumber];
		return getDrawable(context, PACKS + themeID +
                (imageNumber == 0 ? PAGER_IMAGE : "/" + imageNumber + ".png"), boxSize);	   
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1. Neither stream is closed here.
	 */
	private static void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}
	
	/**
	 * Creates the directory and any missing parents unless the path is already a directory. The
	 * result of mkdirs is ignored.
	 */
	public static void isDirExists(String dest) {		
		File mainDir = new File(dest);
		if (!mainDir.isDirectory()) mainDir.mkdirs();
	}

}

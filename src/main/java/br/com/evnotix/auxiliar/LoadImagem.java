/*
 * Loads a profile picture into an ImageView as soon as the object is built. The constructor starts
 * a task that builds the picture URL from a string resource and the user id, then downloads and
 * decodes it into the bitmap field off the main thread. onPostExecute then sets it on the view.
 * Any error is only printed, so bitmap stays null and the view is cleared.
 */
package br.com.evnotix.auxiliar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import br.com.evnotix.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class LoadImagem{
	private ImageView imageView;
	private Context context;
	/**
	 * Written by doInBackground and read in onPostExecute, which AsyncTask runs after the
	 * background work has finished.
	 */
	private Bitmap bitmap = null;

	public LoadImagem(String idFacebook, ImageView imageViewParam , Context contextAux){
		imageView = imageViewParam;
		context = contextAux;
		loadCache(idFacebook);
	}

	private void loadCache(String idFacebook) {
		new GetFacebookProfilePictureTask().execute(idFacebook);
    }
	
	protected class GetFacebookProfilePictureTask extends AsyncTask<String, Void, String>{
        @Override
        protected String doInBackground(String... params) {
        	getFacebookProfilePicture(params[0]);	
            return null;
        }

        public void getFacebookProfilePicture(String userID){
        	InputStream is;
        	try {
        		// For user id "123" the URL is inicio_url_fotos followed by
        		// 123/picture?type=large&width=200&height=200.
        		URL url = new URI(context.getString(R.string.inicio_url_fotos) + userID +"/picture?type=large&width=200&height=200").toURL();
        		is = (InputStream) url.getContent();  
        		// decodeStream returns null for data it cannot decode, which also leaves the view
        		// cleared.
        		bitmap = BitmapFactory.decodeStream(is);     		
        		is.close();
        	} 
        	catch (URISyntaxException e){
        		e.printStackTrace();
        	}
        	catch (MalformedURLException e) {
        		e.printStackTrace();
        	}
        	catch (IOException e) {
        		e.printStackTrace();
        	}        	
        }

        @Override
        protected void onPostExecute(String result) {
        	imageView.setImageBitmap(bitmap);
            super.onPostExecute(result);
        }
    }
}

package com.alipay.mobile.embedview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.alipay.mobile.h5container.api.H5Page;

import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * A map embedded in a tiny app's page. It keeps the page (weakly), the embed parameters (JSON, with
 * the page element in "element"), the map's last settled centre and zoom, and it shows the pictures
 * the app's content provider hands in on their views. Its pieces H5EmbedMapView$3 and $9 reach it
 * through the access methods below.
 */
public class H5EmbedMapView {
	/**
	 * Held weakly so the map does not keep the page alive; get() returns null once the page is
	 * gone.
	 */
	Reference<H5Page> h5PageRef;
	String embedParams;
	private double latitude;
	private double longitude;
	private float scale;

	public H5EmbedMapView(H5Page page, String embedParams) {
		this.h5PageRef = new WeakReference<H5Page>(page);
		this.embedParams = embedParams;
	}

	/**
	 * Latitude and longitude are always written together, so the stored centre is never half
	 * updated.
	 */
	static void access$6600(H5EmbedMapView mapView, double latitude, double longitude) {
		mapView.latitude = latitude;
		mapView.longitude = longitude;
	}

	static void access$6700(H5EmbedMapView mapView, float scale) {
		mapView.scale = scale;
	}

	static void access$6900(H5EmbedMapView mapView, InputStream inputStream, View view, Context context) {
		mapView.showPicture(inputStream, view, context);
	}

	/** An image view shows the picture as its image, any other view as its background. */
	private void showPicture(InputStream inputStream, View view, Context context) {
		// A stream that is not an image decodes to null and the view is left as it was. The stream
		// is not closed here.
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		if (bitmap == null) {
			return;
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}
}

/*
 * Background thread that downloads one page of '+'-separated text, splits it into RemoteConfig's
 * static fields, then downloads the icon and renders it into a Bitmap. Each stage has its own try
 * block that prints its stage number to stderr and clears RemoteConfig.valid on failure. Later
 * stages still run after a failure, so a failed download also makes parsing and the image step
 * fail. The last line prints the final flag.
 */
package com.game.engine.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

final class RemoteConfigLoader extends Thread{
	final RemoteConfig owner;

	RemoteConfigLoader(RemoteConfig owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			String address = "http://www.recommend.example/Recommend/" + this.owner.pageIndex + ".txt";

			URL url = new URL(address);
			URLConnection connection = url.openConnection();
			InputStream in = connection.getInputStream();

			BufferedInputStream buffered = new BufferedInputStream(in);

			// 80 is only the starting capacity; the buffer grows as bytes are appended one at a
			// time.
			ByteArrayBuffer buffer = new ByteArrayBuffer(80);

			while (true) {
				int next = buffered.read();
				if (next == -1) {
					break;
				}
				buffer.append((byte) next);
			}

			// Decoding happens once the whole body is read, so multi-byte UTF-8 characters are
			// never split across reads.
			this.owner.content = EncodingUtils.getString(buffer.toByteArray(), "UTF-8");
		}
		catch (Exception e) {
			 System.err.println(1); RemoteConfig.valid = false;
		}

		try {
			// Fields are separated by '+'
			this.owner.content = this.owner.content.trim();
			// The '+' is escaped because split takes a regex. "A+B+C+D+E+F" yields six fields.
			// With fewer fields, an ArrayIndexOutOfBoundsException stops assignment partway, so
			// the earlier fields keep their new values.
			String[] fields = this.owner.content.split("\\+");
			RemoteConfig.title = fields[0];
			RemoteConfig.ownerName = fields[1];
			RemoteConfig.iconUrl = fields[2];
			RemoteConfig.infoUrl = fields[3];
			RemoteConfig.linkUrl = fields[4];
			RemoteConfig.version = fields[5];
		}
		catch (Exception e)
		{
			 System.err.println(2); RemoteConfig.valid = false;
		}

		// An entry naming this app's own package is marked invalid. ownerName starts empty, so it
		// only matches after a successful parse.
		if (RemoteConfig.ownerName.equals(this.owner.packageName))
		{System.err.println(3); RemoteConfig.valid = false;
		}

		try {
			String srcName = "src name";
			// If parsing stopped before the third field, iconUrl is null and the URL constructor
			// throws, so this stage fails as well.
			URL url = new URL(RemoteConfig.iconUrl);
			InputStream in = (InputStream)url.getContent();
			Drawable d = Drawable.createFromStream(in, srcName);
			RemoteConfig.background = d;
			// A drawable with no intrinsic size reports -1, and createBitmap then throws. A null
			// result from createFromStream throws NullPointerException. Both are caught below.
			Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), d.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			// The bounds must be set before draw, or the drawable paints nothing into the bitmap.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			d.draw(canvas);
			RemoteConfig.backgroundBitmap = bitmap;
		}
		catch (Exception e)
		{System.err.println(4); RemoteConfig.valid = false;
		}
		System.err.println("ISVIEW= " + RemoteConfig.valid);
	}
}

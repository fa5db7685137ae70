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
			String str = "http://www.recommend.example/Recommend/" + this.owner.pageIndex + ".txt";

			URL localURL = new URL(str);
			URLConnection localURLConnection = localURL.openConnection();
			InputStream localInputStream = localURLConnection.getInputStream();

			BufferedInputStream localBufferedInputStream = new BufferedInputStream(localInputStream);

			ByteArrayBuffer localByteArrayBuffer = new ByteArrayBuffer(80);

			while (true) {
				int j = localBufferedInputStream.read();
				if (j == -1) {
					break;
				}
				localByteArrayBuffer.append((byte) j);
			}

			this.owner.content = EncodingUtils.getString(localByteArrayBuffer.toByteArray(), "UTF-8");
		}
		catch (Exception localException1) {
			 System.err.println(1); RemoteConfig.valid = false;
		}

		try {
			// Fields are separated by '+'
			this.owner.content = this.owner.content.trim();
			String[] arrayOfString = this.owner.content.split("\\+");
			RemoteConfig.title = arrayOfString[0];
			RemoteConfig.ownerName = arrayOfString[1];
			RemoteConfig.iconUrl = arrayOfString[2];
			RemoteConfig.infoUrl = arrayOfString[3];
			RemoteConfig.linkUrl = arrayOfString[4];
			RemoteConfig.version = arrayOfString[5];
		}
		catch (Exception localException2)
		{
			 System.err.println(2); RemoteConfig.valid = false;
		}

		if (RemoteConfig.ownerName.equals(this.owner.packageName))
		{System.err.println(3); RemoteConfig.valid = false;
		}

		try {
			String srcName = "src name";
			URL localURL = new URL(RemoteConfig.iconUrl);
			InputStream localInputStream = (InputStream)localURL.getContent();
			Drawable d = Drawable.createFromStream(localInputStream, srcName);
			RemoteConfig.background = d;
			Bitmap BitmapOrg = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), d.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			Canvas localCanvas = new Canvas(BitmapOrg);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			d.draw(localCanvas);
			RemoteConfig.backgroundBitmap = BitmapOrg;
		}
		catch (Exception localException3)
		{System.err.println(4); RemoteConfig.valid = false;
		}
		System.err.println("ISVIEW= " + RemoteConfig.valid);
	}
}

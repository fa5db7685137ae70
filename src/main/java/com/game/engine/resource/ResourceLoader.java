/*
 * Turns resource names into input streams from app assets, the class loader, AppContext or the
 * file system. getStream hands URL-like names to java.net.URL and reads the rest fully through
 * loadBytes, which keeps whole byte arrays in a shared cache guarded by LOCK. openStream picks the
 * source for names not on disk; clearCache and finalize empty the cache.
 */
package com.game.engine.resource;

import android.content.res.AssetManager;

import com.engine.core.app.AppContext;
import com.app.base.util.ByteAccumulator;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/*
  | Loads resources as Streams.
  */

public abstract class ResourceLoader
{
	private static final Object   LOCK;
	/**
	 * Lowercased, space-free name to file bytes; emptied entirely once it holds more than 30
	 * entries.
	 */
	private static final Map      CACHE;

	private static       ClassLoader loader;

	static
	 {
		LOCK   = new Object();
		CACHE  = new HashMap(30);

		// A failure leaves loader null, which sends every non-asset name in openStream to the
		// asset manager.
		try
		 {
			loader = ResourceLoader.class.getClassLoader();
		 }
		catch (Throwable ex)
		 {
			loader = null;
		 }
	 }

	public static InputStream openStream (String url) throws IOException
	 {
		InputStream in;
		String      lowerUrl;

		lowerUrl = url.toLowerCase();

		// Matching ignores case, but the path is cut from the original string: with "/" as
		// separator, "/assets/img/a.png" becomes "assets/img/a.png" and then "img/a.png".
		if (lowerUrl.startsWith("assets") || lowerUrl.startsWith(AppContext.pathSeparator + "assets"))
		 {
			final String    path;
			final AssetManager manager;
			final boolean absolute;
			final int      i;

			absolute = url.startsWith(AppContext.pathSeparator);

			manager  = AppContext.getContext().getAssets();

			path     = absolute ? url.substring(1) : url;
			// The +1 makes i 0 when no separator exists, so the whole path is kept.
			i        = path.indexOf(AppContext.pathSeparator) + 1;

			if (i != -1)
			 {
				url = path.substring(i);
			 }
			else
			 {
				final int n;
				final int j;

				url = path;
				n   = url.length();
				j   = url.lastIndexOf(AppContext.pathSeparator, 0) + 1;

				if (j < n)
				 {
					url = url.substring(j, n);
				 }
			 }

			in = manager.open(url);
		 }
		else
		 {
			// If the class loader throws, AppContext.openResource is tried and its failure becomes
			// a RuntimeException; if it returns null, openResource's exceptions propagate.
			if (null != loader)
			 {
			  	try
				 {
					in = loader.getResourceAsStream(url);
				 }
				catch(Exception ex)
				 {
					try
					 {
						in = AppContext.openResource(url);
					 }
					catch(Exception ex2)
					 {
  	    			  	throw new RuntimeException(url + " not found!");
					 }
				 }

				if (null == in)
				 {
					in = AppContext.openResource(url);
				 }
			 }
			else
			 {
				 in = AppContext.getContext().getAssets().open(url);
			 }
		 }

		return in;
	 }

	public static void clearCache()
	 {
		CACHE.clear();
	 }

	public static InputStream getStream (final String fileName)
	 {
		InputStream           stream;

		stream = null;

		if ((fileName.indexOf("file:") < 0) && (fileName.indexOf(":/") <= 0))
		 {
			stream = new ByteArrayInputStream(loadBytes(fileName).getData());
		 }
		else
		 {
			// Failures here return null, whereas loadBytes throws RuntimeException.
			try
			 {
				final URL url;

				url    = new URL(fileName);
				stream = new BufferedInputStream(url.openStream());
			 }
			catch (Exception ex)
			 {
				 stream = null;
			 }
		 }

    	return stream;
	 }

	private static ByteAccumulator loadBytes (final String fileName) throws RuntimeException
	 {
		ByteAccumulator bytes;
		final String   name;

		InputStream in;
		String      file;
		byte[]      cached;

		file = fileName;

		if (null == file)
		 {
			return null;
		 }

		if (file.startsWith(AppContext.pathSeparator))
		 {
	        file = file.substring(1);
		 }

		name = file.replaceAll(" ", "");

		synchronized (LOCK)
		 {
			// The key drops spaces, though the file opens by its original name; after 31 entries
			// the next call clears all, even cached names.
			if (CACHE.size() > 30)
			 {
				CACHE.clear();
			 }

			cached = (byte[])(CACHE.get(name.toLowerCase()));

			if (null != cached)
			 {
				return new ByteAccumulator(cached);
			 }
		 }

		// Names starting with "$", or naming an existing file, are read from the file system, the
		// "$" dropped; all others go through openStream.
		if ((!file.startsWith("$")) && (!(new File(file)).exists()))
		 {
			try
			 {
				in = openStream(file);
			 }
			catch (IOException e)
			 {
				throw new RuntimeException(file + " file not found !");
			 }
		 }
		else
		 {
			try
			 {
				in = new BufferedInputStream(new FileInputStream(new File(file.startsWith("$") ? file.substring(1, file.length()) : file)));
			 }
			catch (FileNotFoundException e)
			 {
				throw new RuntimeException(file + " file not found !");
			 }
		 }

		bytes = new ByteAccumulator();

		try
		 {
			bytes.readFrom(in);
			in.close();
			bytes.reset();

			synchronized (LOCK)
			 {
				CACHE.put(name.toLowerCase(), bytes.getData());
			 }
		 }
		catch (IOException e)
		 {
			bytes = null;
		 }

		if (null == bytes)
		 {
			throw new RuntimeException(file + " file not found !");
		 }

		return bytes;
	 }

	/**
	 * Runs when a subclass instance is collected and empties the static cache shared by all
	 * callers.
	 */
	@Override
	public void finalize()
	 {
		clearCache();
	 }
}

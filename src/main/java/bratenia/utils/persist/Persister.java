/*
 * Turns streams, files and byte arrays into objects and back. For every call it creates a fresh
 * ParsingAgent of the configured class through its public no-argument constructor, so no agent or
 * Digester is shared between calls. When the xor flag is set, reads wrap their input in
 * XorInputStream, and toBytes passes the flag to XorOutputStream. writeStream and writeFile both
 * go through toBytes. Most failures are logged and reported as null or false instead of thrown.
 */
package bratenia.utils.persist;

import bratenia.utils.files.FileUtils;
import bratenia.utils.log.Log;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public abstract class Persister {
	
	private final Class adapterClass;
	private boolean xorEnabled = false;
	
	/**
	 * One adapter is built up front only to check that the class can be made into a ParsingAgent;
	 * any failure, including a wrong type, throws IllegalArgumentException.
	 */
	protected Persister(final Class adapterClass) {
		checkNotNull(adapterClass);
		this.adapterClass = adapterClass;
		if (this.newAdapter() == null) {
			throw new IllegalArgumentException("couldn't create persist adapter");
		}
	}
	
	public final void setXorEnabled(final boolean isEnabled) {
		this.xorEnabled = isEnabled;
	}
	
	private ParsingAgent newAdapter() {
		try {
			return (ParsingAgent)this.adapterClass.getConstructor((Class[])null).newInstance((Object[])null);
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
		return null;
	}
	
	public final Object readFile(final Path path) {
		checkNotNull(path);
		Object o = null;
		try (InputStream stream = Files.newInputStream(path);
			 BufferedInputStream bis = new BufferedInputStream(stream)) {
			o = readStream(bis);
		} catch (IOException e) {
			Log.logWithThrowable("Unexpected read error", e);
		}
		return o;
	}
	
	public final Object readStream(final InputStream stream) {
		checkNotNull(stream);
		Object o = null;
		try {
			final InputStream socketIn = this.xorEnabled ? new XorInputStream(stream) : stream;
			// The caller's stream is not closed here; any Throwable is logged and gives null.
			o = this.newAdapter().convert(socketIn);
		} catch (Throwable e) {
			Log.logWithThrowable("Unexpected read error", e);
		}
		return o;
	}
	
	public final Object readBytes(final byte[] data) {
		checkNotNull(data);
		checkArgument(data.length > 0);
		return readStream(new ByteArrayInputStream(data));
	}
	
	public final List readAll(final List streams) {
		checkNotNull(streams);
		checkArgument(!streams.isEmpty());
		List objects = null;
		try {
			List inputs = new ArrayList<InputStream>(streams.size());
			for (Object obj : streams) {
				// Each element must be an InputStream; any other type throws ClassCastException
				// out of this method.
				final InputStream stream = (InputStream)obj;
				inputs.add(this.xorEnabled ? new XorInputStream(stream) : stream);
			}
			// The result is null if any stream converts to null, because convertAll is all or
			// nothing.
			objects = this.newAdapter().convertAll(inputs);
		} catch (IOException e) {
			Log.logWithThrowable("Unexpected read error", e);
		}
		return objects;
	}
	
	public boolean writeStream(final Object object, final OutputStream stream) {
		checkNotNull(object);
		checkNotNull(stream);
		boolean success = true;
		try {
			// If serialization fails, toBytes returns null and the ByteArrayInputStream
			// constructor throws. The catch then returns false without copying anything.
			final byte[] objectBytes = this.toBytes(object);
			final BufferedOutputStream source = new BufferedOutputStream(stream);
			FileUtils.copy(new ByteArrayInputStream(objectBytes), source, 2048);
		} catch (Throwable e) {
			Log.logThrowable(e);
			success = false;
		}
		return success;
	}
	
	public boolean writeWith(final Object object, final ObjectWriter writer) {
		checkNotNull(object);
		checkNotNull(writer);
		boolean success = true;
		try {
			// The caller's writer is used as it is, without the xor wrapping that toBytes applies.
			this.newAdapter().write(writer, object);
		} catch (Throwable e) {
			Log.logThrowable(e);
			success = false;
		}
		return success;
	}
	
	public boolean writeFile(final Object object, final Path path) {
		checkNotNull(path);
		checkNotNull(object);
		boolean success = false;
		try (OutputStream stream = Files.newOutputStream(path)) {
			success = writeStream(object, stream);
		} catch (IOException e) {
			Log.logThrowable(e);
		}
		return success;
	}
	
	public byte[] toBytes(final Object object) {
		checkNotNull(object);
		byte[] bytes = null;
		// Read once so that the value handed to the stream stays fixed for the whole call.
		final boolean xorEnabled = this.xorEnabled;
		try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			 OutputStream outputStream = new XorOutputStream(byteStream, xorEnabled);
			 final ObjectWriter writer = ObjectWriter.open(outputStream)) {
			this.newAdapter().write(writer, object);
			// Flushing has to come before toByteArray, because the resources close only after the
			// array is taken.
			writer.flush();
			bytes = byteStream.toByteArray();
		} catch (Throwable e) {
			Log.logThrowable(e);
		}
		return bytes;
	}
}

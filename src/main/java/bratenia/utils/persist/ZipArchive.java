/*
 * Reads a zip archive whose file bytes pass through XorInputStream before unzipping. The
 * constructor scans the file once and keeps an immutable list of its entries, which iteration and
 * lookups use. Opening an entry rereads the file from the start and stops at the first entry with
 * that name, returning a stream over its data. Every ZipInputStream opened is recorded so that
 * close can shut them all.
 */
package bratenia.utils.persist;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;

import bratenia.utils.log.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import lombok.SneakyThrows;

public final class ZipArchive implements AutoCloseable, Iterable {
	
	private final Path path;
	private final List entries;
	/**
	 * Holds every stream made by openZipStream, including the one used to list entries, so close
	 * can shut the streams handed to callers.
	 */
	private final List openStreams = new LinkedList<InputStream>();
	
	public ZipArchive(final Path path) {
		checkNotNull(path);
		checkArgument(Files.exists(path));
		this.path = path;
		this.entries  = ImmutableList.copyOf(this.readEntries());

	}
	
	@Override
	public Iterator iterator() {
		return this.entries.iterator();
	}
	
	public ZipEntry findEntry(final String pathInArchive) {
		ZipEntry target = null;
		for (Object o : this.entries) {
			final ZipEntry e = (ZipEntry)o;
			if (e.getName().equals(pathInArchive)) {
				target = e;
				break;
			}
		}
		return target;
	}
	
	/**
	 * Throws ZipException, undeclared through SneakyThrows, when the name is not in the listed
	 * entries; a blank name is rejected first.
	 */
	@SneakyThrows
	public InputStream openEntry(final String pathInArchive) {
		checkNotNull(pathInArchive);
		checkArgument(!"".equals(pathInArchive.trim()));
		final ZipEntry entry = findEntry(pathInArchive);
		if (entry != null) {
			final ZipInputStream zipIn = openZipStream();
			ZipEntry nextEntry = zipIn.getNextEntry();
			while (nextEntry != null) {
				if (nextEntry.getName().equals(entry.getName())) {
					return new BufferedInputStream(zipIn);
				} else {
					nextEntry = zipIn.getNextEntry();
				}
			}
		}
		throw new ZipException("Entry: " + pathInArchive + " does not exist!");
	}
	
	@SneakyThrows
	public InputStream openStream(final ZipEntry entry) {
		checkNotNull(entry);
		final ZipInputStream zipIn = openZipStream();
		ZipEntry nextEntry = zipIn.getNextEntry();
		// Matching is by name only, so an entry object from another archive with the same name
		// also opens here.
		while (nextEntry != null) {
			if (nextEntry.getName().equals(entry.getName())) {
				return new BufferedInputStream(zipIn);
			} else {
				nextEntry = zipIn.getNextEntry();
			}
		}
		throw new ZipException("Entry: " + entry.getName() + " does not exist!");
	}
	
	@Override
	public void close() {
		// Each stream is closed on its own and a failure is only logged, so one bad close does not
		// stop the rest.
		for (Object o : openStreams) {
			final InputStream stream = (InputStream)o;
			try {
				stream.close();
			} catch (Throwable e) {
				Log.logWithThrowable("ERROR: couldn't close " + stream, e);
			}
		}
	}
	
	@SneakyThrows
	private List readEntries() {
		final List nodes = new LinkedList<ZipEntry>();
		try (ZipInputStream zipIn = openZipStream()) {
			ZipEntry nextEntry;
			
			while ((nextEntry = zipIn.getNextEntry()) != null) {
				nodes.add(nextEntry);
				// closeEntry skips the rest of each entry's data so that getNextEntry can move on
				// to the next one.
				zipIn.closeEntry();
			}
		}
		
		return nodes;
	}

	public ZipInputStream openZipStream() throws IOException {
		// The caller gets the returned stream, but close on this archive also shuts it.
		final InputStream fis = Files.newInputStream(this.path);
		final BufferedInputStream bis = new BufferedInputStream(fis);
		final XorInputStream xis = new XorInputStream(bis);
		final ZipInputStream zipIn = new ZipInputStream(xis);
		this.openStreams.add(zipIn);
		return zipIn;
	}
}

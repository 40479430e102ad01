package bratenia.ccma.pack;

import bratenia.ccma.common.ui.files.FileFormat;
import bratenia.ccma.core.io.compound.CompoundSerializer;
import bratenia.ccma.pack.details.DetailsReader;
import bratenia.ccma.compound2.Compound;
import bratenia.utils.files.FileUtils;
import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;
import bratenia.utils.persist.ObjectWriter;
import bratenia.utils.persist.XorOutputStream;
import bratenia.utils.persist.ZipArchive;
import bratenia.utils.probability.Counter;
import bratenia.utils.probability.Flag;
import bratenia.utils.probability.Probability;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class PackFile {
	
	
	/**
	 * Returns the PackDetails instance containing the details of
	 * the given file.
	 * 
	 * @param aPackFile the pack file to read
	 * @return the details, or null if the file can't be read or holds no compound entries
	 */
	public static PackDetails readPack(Path aPackFile) {
		
		// Every failure, including one while closing the archive, is logged and yields null, so
		// this method never throws.
		PackDetails result;
		try {
			
			ZipArchive zipFile = new ZipArchive(aPackFile);
			Throwable primary = null;
			
			try {
				
				DetailsReader packParser = new DetailsReader();
				
				// read details.xml
				ZipEntry detailsFile = zipFile.findEntry("details.xml");
				if(null != detailsFile) {
					
					// the stream is not closed here; the zip archive is closed below
					InputStream reader = zipFile.openStream(detailsFile);
					
					// A null parse result is kept and skips the entry scan below, so an unreadable
					// details.xml makes the whole pack unreadable.
					result = packParser.parse(reader);
					
				} else {
					
					// No details file in the pack, so derive 
					// a name from the file path instead.
					Path filePath = FileUtils.fileName(aPackFile);

					String fileName = FileUtils.getExtension(filePath);
					
					String shortName = FileUtils.replaceExtension(
							filePath, null, fileName).toString();
					
					result = new PackDetails(shortName);
					
				}
				
				// check if the file list is empty
				if(null != result && result.getFileCount() == 0) {
					
					// loop over zip files to get proper list
					String fileSuffix = FileFormat.XCPD.getExtension();
					// A count of zero means no entry list was found, so names are rebuilt from the
					// XCPD entries in the zip; the TreeSet keeps them sorted and unique.
					Set<String> fileNames = new TreeSet<>();
					for(Object item : zipFile) {
						
						ZipEntry entry = (ZipEntry) item;
						String fileName = entry.getName();
						if(!entry.isDirectory() && 
								FileUtils.hasExtension(fileName, fileSuffix)) {
							
							fileNames.add(fileName);
							
						}
						
					}
					
					// A pack with neither listed entries nor XCPD entries is treated as
					// unreadable.
					if(fileNames.isEmpty())
						result = null;
					else
						result = new PackDetails(result.getName(), fileNames);
					
				}
							
			} catch(Throwable readError) {
				
				// Remembered so a failure on close is attached as suppressed instead of replacing
				// this error.
				primary = readError;
				throw readError;
				
			} finally {
				
				closeQuietly(primary, zipFile);				
				
			}
			
		} catch(Throwable t) {
			
			Log.logWithThrowable("ERROR while reading " + aPackFile.toString(), t);
			
			result = null;
			
		}
		
		return result;
		
	}
	
	
	
	/**
	 * Reports the list of Compounds present in the given packfile, as a list.
	 */
	public static List<Compound> listPack(Path file) {
		
		List<Compound> list = new LinkedList<>();
		
		// pack iterator will log exception, if any, so suppress
		PackIterator iter = PackFile.openIterator(file);
		while(null != iter && !iter.isDone() && iter.hasNext()) {
			
			Compound compound = iter.next();
			
			if(null != compound)
				list.add(compound);
				
		}

		// Null means the pack could not be opened, held no XCPD entry, or an entry failed to
		// parse; a partial list is never returned.
		if(null == iter || iter.finished)
			list = null;
		
		return list;
		
	}
	
	
	/**
	 * Write the given compounds to a packfile.
	 * 
	 * @param out the file to write to. Will be overwritten (if existing) or created, and deleted on failure.
	 * @param packName the name of the pack
	 * @param compounds the compounds to write
	 * @param compoundCount the number of compounds, used for progress reporting
	 * @param xorEncode whether the contents of the pack should be XOR-encoded
	 * @param cancelFlag OPTIONAL flag which can be used to cancel the operation. Can be null.
	 * @param progPct OPTIONAL progress percentage reporter (ca. 0-1). Can be null.
	 * @return true if the pack was written completely
	 */
	public static boolean writePack(Path out, String packName, Iterable<Compound> compounds, 
			int compoundCount, boolean xorEncode, Flag cancelFlag, Probability progPct) {

		Iterator<Compound> iterator = compounds.iterator();
		
		// check params
		Preconditions.checkNotNull(out);
		Preconditions.checkNotNull(packName);
		Preconditions.checkNotNull(compounds);
		Preconditions.checkArgument(iterator.hasNext());
		Preconditions.checkArgument(compoundCount > 0);
		FxThreads.assertThread(false);
		
		// prepare default params
		Probability progress = (progPct == null) ? 
				Probability.ZERO : progPct;
		Flag cancelled = (cancelFlag == null) ?
				Flag.NEVER_SET : cancelFlag;	
		
		// prepare progress reporter
		Counter counter = new Counter(progress, compoundCount + 1);
		
		// write pack file
		boolean successful = false;
		// Resources close in reverse order, so the zip stream writes its central directory through
		// the XOR and buffer layers before the file closes.
		try(			
				OutputStream overwrite = Files.newOutputStream(out);
				BufferedOutputStream buffer = new BufferedOutputStream(overwrite);
				XorOutputStream xorStream = new XorOutputStream(buffer, xorEncode);
				ZipOutputStream zipStream = new ZipOutputStream(xorStream);
				) {

			zipStream.setLevel(Deflater.BEST_SPEED);
			
			successful = true;			
			
			// write compounds
			
			
			BiMap biMap = HashBiMap.create();
			// Live view of the entry names already written, so uniqueName sees every earlier name.
			Set entryNames = biMap.values();
			CompoundSerializer encoder = new CompoundSerializer();
			
			// A null compound aborts the whole pack. A compound whose key was already written is
			// skipped without advancing progress.
			while(successful && !cancelled.isSet() && iterator.hasNext()) {
				
				Compound current = iterator.next();
				if(null == current) {
					
					successful = false;
					
					break;
					
				} else if(biMap.containsKey(current.getKey())) {

					continue;

				} else {

					// construct file name
					String entryName = current.getName();					
					entryName = FileUtils.sanitize(entryName, '_');
					entryName = FileUtils.ensureExtension(entryName, FileFormat.XCPD.getExtension());
					// Sanitizing can make different names collide; uniqueName keeps each zip entry
					// distinct.
					entryName = FileUtils.uniqueName(entryName, entryNames);
					
					ZipEntry entry = new ZipEntry(entryName);					
					zipStream.putNextEntry(entry);						
					
					successful &= encoder.write(current, zipStream);
					
					counter.increment();
					
					// Recorded after the entry is written, so details.xml maps each key to its
					// final entry name.
					biMap.put(current.getKey(), entryName);
					
				}
				
			}
			
			
			// write details.xml
			
			
			if(successful && !cancelled.isSet()) {
				
				// detailsWriter wraps only tempOut, so closing it at block end leaves zipStream
				// open. Details go last because they list every entry above, and they carry a key
				// fingerprint only when xorEncode is set.
				try(ByteArrayOutputStream tempOut = new ByteArrayOutputStream();
					ObjectWriter detailsWriter = ObjectWriter.open(tempOut)) {
					
					// write temporary details XML into memory
					PackDetails details = new PackDetails(packName, xorEncode, biMap);	
					
					ZipEntry entry = new ZipEntry("details.xml");
					zipStream.putNextEntry(entry);
					
					DetailsReader detailsSerializer = new DetailsReader();
					detailsSerializer.writeDetails(detailsWriter, details);					
					
					detailsWriter.flush();					
					
					// now copy memory to zip stream
					try(ByteArrayInputStream detailsXmlIn = new ByteArrayInputStream(tempOut.toByteArray())) {
						
						int bufSize = 2048;
						
						FileUtils.copy(detailsXmlIn, zipStream, bufSize);
						
						// Last of compoundCount + 1 progress steps: one per compound plus this
						// one.
						counter.increment();
						
					}
					
				}
				
			}
			
		} catch (Exception e) {
			
			Log.logWithThrowable("ERROR: unable to write pack file.", e);
			
			successful = false;
			
		}
		
		// A failed or cancelled write leaves no partial file behind.
		if(!successful || cancelled.isSet()) {
			
			// clean up
			FileUtils.delete(out);
			
		}
		
		return successful;
		
	}
	
	
	/**
	 * Returns null when the file cannot be opened or holds no XCPD entry, so a returned iterator
	 * always has a first entry.
	 */
	public static PackIterator openIterator(Path aPackFile) {
				
		PackIterator iter = new PackIterator(aPackFile);
		
		if(iter.finished)
			iter = null;
		
		return iter;
		
	}
	
	
	/**
	 * Walks the XCPD entries of a pack in zip order. finished marks an open or parse failure; a
	 * normal end only clears currentEntry, so isDone stays false after the last compound.
	 */
	public static class PackIterator {
		
		private ZipArchive zipFile;		
		private ZipInputStream zipStream;		
		private ZipEntry currentEntry;		
		private boolean finished;
		
		
		
		private PackIterator(Path aPackFile) {
			
			FxThreads.assertThread(false);
			Preconditions.checkNotNull(aPackFile);
			
			try {
				
				zipFile = new ZipArchive(aPackFile);
				
				zipStream = zipFile.openZipStream();
				
				currentEntry = readEntry();
				
				finished = (null == currentEntry);
				
			} catch(Throwable t) {
				
				Log.logWithThrowable("ERROR in PackIterator: ", t);
				
				close();
				
				finished = true;
				
			}
			
		}
		
		
		
		public boolean hasNext() {
			
			FxThreads.assertThread(false);
			
			return (!finished
					&& null != currentEntry);
			
		}
		
		
		public Compound next() {

			FxThreads.assertThread(false);
			Compound result = null;
			
			if(!hasNext() || finished)
				throw new NoSuchElementException();
			else {
			
				CompoundSerializer parser = new CompoundSerializer();

				// Reads from the stream positioned at currentEntry; a null result closes the pack
				// and ends iteration.
				result = (Compound) parser.read(zipStream);

				if(null == result) {

					Log.logObject("ERROR: couldn't parse packfile entry: "
							+ currentEntry);

					close();
					finished = true;

				} else {

					// Advancing only after a successful parse keeps currentEntry on the failing
					// entry for the log above.
					currentEntry = readEntry();
					
					if(null == currentEntry)
						close();
				}
				
			}
			
			return result;
			
		}
		
		
		public boolean isDone() {
			return finished;
		}
		
		
		private ZipEntry readEntry() {
			
			ZipEntry newEntry = null;
			
			try {
				
				// Skips details.xml and any entry whose extension is not exactly the XCPD
				// extension.
				while(!finished 
						&& (newEntry = zipStream.getNextEntry()) != null) {
					
					// skip entries that aren't compound files
					String entryPath = newEntry.getName();					
					if(FileUtils.getExtension(entryPath).equals(FileFormat.XCPD.getExtension()))
						break;
					
				}
				
			} catch(Throwable t) {
				
				Log.logObject("ERROR in PackIterator");
				
				close();
				
				finished = true;
				
				newEntry = null;
				
			}
			
			return newEntry;
			
		}
		
		private void close() {
			
			try {
				
				if(null != zipStream)
					zipStream.close();
				
				if(null != zipFile)
					zipFile.close();
				
				// Clearing currentEntry makes hasNext false after any close.
				currentEntry = null;				
				
			} catch(Throwable t) {
				
				Log.logThrowable(t);
				
			}
			
		}

	}	

	
	
	
	/*
	 * Closes the resource; if a primary throwable exists, a failure on close
	 * is attached to it as suppressed, otherwise it is thrown.
	 */	
	private static void closeQuietly(Throwable olderThrowable, AutoCloseable closeable) throws Exception {
		
		if(null != olderThrowable){
			
			try {
				
				closeable.close();
				
			} catch(Throwable ex) {
				
				// suppressed exception for newer error
				olderThrowable.addSuppressed(ex); 
				
			}
			
		} else {
			
			// no causing exception, so let the exception from closing propagate
			closeable.close();
			
		}
		
	}
	
	
}

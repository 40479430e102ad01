package bratenia.ccma.legacy;

import bratenia.ccma.cnxfile.CnxDetails;
import bratenia.ccma.core.importer.nmr.fid.FidSource;
import bratenia.utils.log.Log;
import bratenia.utils.persist.ZipArchive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

final class CnxFileReader2 implements LegacyCnxFile.Disposable {
	private final LegacyCnxFile		source;
	private CnxDetails	info		= new CnxDetails();

	/**
	 * @throws IOException
	 *             if the file can't be read
	 */
	protected CnxFileReader2(LegacyCnxFile source) throws IOException {
		// check preconditions
		if (source == null) {
			throw new IllegalArgumentException(
			        "VersionInfo constructor got null aurgument");
		}

		this.source = source;

		final boolean loadedCorrectly = loadArchive(this.source
		        .getReader());

		// if the load failed, throw an IOException
		if (!loadedCorrectly) {
			// Any failed check in loadArchive makes construction fail.
			throw new IOException("Couldn't read bad CNXFile");
		}
	}

	@Override
	public void dispose() {
		// Resets to empty details.
		info = new CnxDetails();
	}

	/**
	 * @return the CnxDetails
	 */
	public CnxDetails getInfo() {
		// Hands out a new CnxDetails built from info, not the field itself.
		return new CnxDetails(info);
	}

	/**
	 * Check that we can read the CNXFile; the file must contain a version.xml
	 * XML file and a spectrum.log text file in the top level of the file
	 * system.
	 * 
	 * @return true (if all good or no archive), false (if something is wrong
	 *         with the file)
	 */
	private boolean loadArchive(ZipArchive archive) {
		boolean loaded = true; // default to true

		if (archive == null) {
			// A missing archive counts as loaded, and info stays empty.
			return true;
		}

		// get version info from XML file in Zip
		ZipEntry entry = null;
		if (loaded) {
			entry = archive.findEntry("version.xml");

			if (entry == null) {
				Log.logObject("Couldn't find XML file version.xml");
				loaded = false;
			}
		}

		// parse the version number
		if (loaded) {
			try {
				final InputStream str = archive.openStream(entry);

				// parse the stream and get more information
				final SAXParserFactory factory = SAXParserFactory
				        .newInstance();
				// External entities are turned off, so parsing version.xml never loads outside
				// resources.
				factory.setFeature(
				        "http://xml.org/sax/features/external-general-entities",
				        false);
				factory.setFeature(
				        "http://xml.org/sax/features/external-parameter-entities",
				        false);
				final SAXParser parser = factory.newSAXParser();

				parser.parse(str, new VersionHandler());
				str.close();
			} catch (final Exception e) {
				Log.logObject("Couldn't parse version.xml");
				loaded = false;
			}
		}

		// get spectrum.log text file from file: just make sure it's there
		if (loaded) {
			entry = archive.findEntry("spectrum.log");
			if (entry == null) {
				Log.logObject("ERROR: couldn't find stream: "
				        + " spectrum.log");
				loaded = false;
			}
		}

		// if everything checks out, load and parse the info file as well
		if (loaded) {
			try {
				final InputStream str = archive.openStream(entry);
				final InputStreamReader reader = new InputStreamReader(
				        str);
				final BufferedReader bufReader = new BufferedReader(reader);
				final String temp = readText(bufReader);

				// This must run after version.xml is parsed, because the spectrum.log text is
				// combined with the details the VersionHandler set.
				info = new CnxDetails(info, temp);

				bufReader.close();
				str.close();
			} catch (final IOException e) {
				// A read failure here is only logged, so loaded stays true and the archive still
				// counts as valid.
				Log.logObject("ERROR: couldn't find CNXFile file "
				        + "spectrum.log");
			}
		}

		return loaded;
	}

	/**
	 * Convert a Reader to a String and close it.
	 * 
	 * @param inReader
	 *            may be null
	 * @return the text read, or an empty string
	 */
	private String readText(Reader inReader) {
		String returnVal = ""; // default to an empty string

		final StringWriter stringWriter = new StringWriter();

		if (inReader != null) {
			try {
				// read in chunks
				final char[] inCharArray = new char[100];

				int charsRead = 0;

				// read returns -1 at the end of the stream, which ends the loop.
				while ((charsRead = inReader.read(inCharArray)) > 0) {
					stringWriter.write(inCharArray, 0, charsRead);
				}

				// convert
				returnVal = stringWriter.toString();
			} catch (final IOException ex) {
				Log.logWithThrowable("Problem converting BufferedReader to"
				        + " String", ex);
			} finally {
				try {
					inReader.close();
					stringWriter.close();
				} catch (final Throwable ex) {
					Log.logThrowable(ex);
				}
			}
		}

		return returnVal;
	}

	/**
	 * A local SAX parser handler for parsing "version.xml" files.
	 * 
	 */
	private class VersionHandler extends bratenia.utils.persist.SaxTagHandler {

		private Integer	fileVersion	= null;
		private String	fileCreator	= null;
		private Long	creationDate	= null;
		private FidSource fidSource   = FidSource.UNKNOWN;
		
		@Override
		public void onTag(String tagName) {
		}

		@Override
		public void onAttribute(String tagName, String attName, String attVal) {
			// Only attributes of the cmxfile tag are recorded; attributes of any other tag are
			// just logged.
			if ("cmxfile".equals(tagName)) {
				if ("fileVersion".equals(attName)) {
					if (attVal != null) {
						// OK, we may have x.y numbering, or just
						// integer
						// versioning;
						final int offset = attVal.indexOf(".");
						if (offset != -1) {
							// read the numeric version, after the "x."
							// part
							attVal = attVal.substring(offset + 1);
						}

						// Only the part after the first dot is kept, so "2.5" gives 5 and "7"
						// gives 7; a value such as "1.2.3" leaves "2.3" and throws
						// NumberFormatException.
						fileVersion = Integer.valueOf(attVal);
					}
				} else if ("fileCreator".equals(attName)) {
					fileCreator = attVal;
				} else if ("creationDate".equals(attName)) {
					try {
						// parse the date
						final DateFormat dateFormat = new SimpleDateFormat(
						        "EEE MMM d HH:mm:ss z yyyy", Locale.ENGLISH);
						final Date date = dateFormat.parse(attVal);

						creationDate = Long.valueOf(date.getTime());
					} catch (final ParseException e) {
						// if it's just the long number, then Java
						// should be able to handle it via a different
						// constructor
						try {
							// Fallback for a creation date stored as plain milliseconds since the
							// epoch.
							creationDate = Long.valueOf(attVal);
						} catch (NumberFormatException nfe) {
							Log
							        .logObject("WARNING: couldn't read cnxfile creation date!");
							// Sentinel value so that endDocument still builds the details when the
							// date can't be read in either form.
							creationDate = Long.valueOf(1);
						}
					}
				} else if ("fidSourceID".equals(attName)) {
					// handle fidSourceID attribute
					fidSource = FidSource.fromId(attVal);
				} else if (!DefaultAttributes.isDefault(attName)) {
					// just a warning, still OK
					Log.logObject("Warning: found an unknown"
					        + " attribute: " + attName);
				}
				// else ignores default attributes
			} else {
				Log.logObject("Warning: found an unknown tag: " + tagName);
			}
		}

		@Override
		public void onText(String tagName, String chars) {
		}

		@Override
		public void endDocument() {
			if (fileVersion != null && fileCreator != null
			        && creationDate != null && fidSource != null) {
				// Info is replaced only when all four values were found; otherwise it keeps
				// whatever it held before parsing.
				info = new CnxDetails(fileVersion.intValue(), fileCreator,
				        creationDate.longValue(), fidSource, null);
			}
		}
	}
}

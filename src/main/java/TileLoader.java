/*
 * Loads entries from numbered resource pack files, where an entry index carries the pack number
 * above its low ten bits. Each entry accessor first calls selectPackFor, which parses a new pack's
 * header into sizes and entryTypes and, for pack files, its whole data block. Entries are then
 * returned as images, byte arrays or streams, cut from that block at computed offsets or read from
 * a per-entry part file when no block is held. The selected pack number is static and so shared by
 * all loaders, while the buffers belong to each instance.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class TileLoader {
	/**
	 * Pack whose header is loaded: -1 means none, and 0 means a header parsed directly rather than
	 * through selectPackFor.
	 */
	protected static int currentPack = -1;

	protected boolean readsDataBlock;
	/**
	 * When true, entries are sliced from dataBlock; otherwise each one is read from its own part
	 * file.
	 */
	protected boolean hasData;
	protected int[] sizes;
	protected byte[] dataBlock;
	protected byte[] entryTypes;
	
	/**
	 * Shared by all instances and cleared at the start of each name build.
	 */
	private static StringBuffer nameBuffer = new StringBuffer( 8 );

	/** Creates an image from the data of the given entry */
	public Image loadImage( int index, byte[] paletteSwap ) {
		// Example: index 2053 selects pack 2 (2053 >> 10) and entry 5 (2053 & 1023).
		selectPackFor( index );
		index &= 1023;

		byte[] buffer = getDataFor( index );
		int offset = getOffset( index );
		// The buffer may be the dataBlock shared by every entry, and the same call is repeated on
		// it after decoding.
		ResourceDecoder.togglePalette( buffer, offset, paletteSwap );

		// create image
		Image loadedImage = ResourceDecoder.createImage( buffer, offset, sizes[ index ] );

		ResourceDecoder.togglePalette( buffer, offset, paletteSwap );

		// return image
		return loadedImage;
	}

	/** Returns loaded data */
	public byte[] readData( int index ) {
		selectPackFor( index );
		index &= 1023;
		ResourceDecoder.collectGarbage();
		
		// Returns a fresh array even when the block is in memory, so callers can change it without
		// touching dataBlock.
		byte[] loaded = new byte[ sizes[ index ] ];
		if (hasData) {
			System.arraycopy(dataBlock, getOffset(index), loaded, 0, loaded.length);
		} else {
			readInto(index, loaded);
		}
		return loaded;
	}
	
	/** Reads an entry from its own part file */
	protected void readInto( int index, byte[] output ) {
		// The part file name joins the current pack number with the entry index; any read failure
		// is rethrown unchecked, and the stream is closed either way.
		DataInputStream inputStream = openResource( getPartName( currentPack, index ) );
		try {
			inputStream.readFully( output, 0, output.length );
		} catch( Exception e ) {
			throw new RuntimeException(e.toString());
		} finally {
			try { inputStream.close(); } catch(Exception e) {}
		}
	}

	/** Opens a stream over the data of an entry */
	public DataInputStream openStream( int index ) {
		selectPackFor( index );
		index &= 1023;

		// Without a data block, getDataFor reads the entry alone and getOffset yields 0, so the
		// stream starts at the entry's first byte.
		return ResourceDecoder.openDataStream( getDataFor( index ), getOffset( index ), sizes[ index ] );
	}

	public int getOffset( int index ) {
		selectPackFor( index );
		index &= 1023;
		
		int offset = 0;
		// Sums the sizes of all earlier entries; for example, sizes {10, 20, 30} give entry 2 an
		// offset of 30.
		if (hasData) {
			while ( --index >= 0 )
				offset += sizes[ index ];
		}
		return offset;
	}

	/** Returns the type byte of an entry */
	public byte getEntryType( int index ) {
		selectPackFor( index );
		return entryTypes[ index & 1023 ];
	}

	public int getSize( int index ) {
		selectPackFor( index );
		return sizes[ index & 1023 ];
	}

	/** Returns entire data block or read data */
	public byte[] getDataFor( int index ) {
		selectPackFor( index );
		return hasData ? dataBlock : readData( index );
	}

	/** Select a resource pack file, reloading the file contents if necessary */
	public void selectPackFor( int index ) {
		int requestedPack = index >> 10;

		// Pack 0 never triggers a switch, so low indices use whatever pack is loaded, and asking
		// for the current pack skips reloading.
		if ( requestedPack != 0 && requestedPack != currentPack ) {
			// Reset buffers
			reset();
			if (requestedPack > 0) {
				try {
					// Open input
					ResourceDecoder.collectGarbage();
					DataInputStream inputStream = openPackFile( requestedPack );
					// A missing or unparsable pack file leaves the buffers empty, yet the pack is
					// still recorded as current afterwards.
					if (inputStream != null) {
						parseHeader(inputStream);
						inputStream.close();
					}
					inputStream = null;
					ResourceDecoder.collectGarbage();
					inputStream = null;
					ResourceDecoder.collectGarbage();
				} catch( Exception e ) {
				}

				// Remember the selected pack
				currentPack = requestedPack;
			}
		}
	}
	
	void onReset() {
	}

	public final boolean loadWithFlags( DataInputStream inputStream, int loadMode ) {
		if ( inputStream == null ) {
			reset();
			return false;
		}
		
		// Mode 0 keeps the data block in memory; other modes leave both flags as they were, since
		// reset does not clear them.
		if (loadMode == 0) {
			hasData = true;
			readsDataBlock = true;
		}
		return parseHeader(inputStream);
	}
	
	public boolean parseHeader(DataInputStream inputStream) {
		reset();
		currentPack = 0;
		try {
			int totalSize = 0;

			// Read entry sizes
			int sizeWidth = 1 + ( inputStream.read() & 0x01 ) << 1;
			char entryCount = inputStream.readChar();
			byte[] sizeData = new byte[ sizeWidth * entryCount ];
			inputStream.readFully( sizeData );
			sizes = new int[ entryCount ];

			// Aggregate sizes
			int sbufIndex = 0;
			for ( int iEntry = 0; iEntry < entryCount; ++iEntry ) {
				for ( int iShift = sizeWidth - 1; iShift >= 0; --iShift ) {
					// Sizes are big-endian: with width 2, bytes 0x01 0x2C give (1 << 8) | 44 =
					// 300.
					sizes[ iEntry ] |= ( 0xff & sizeData[ sbufIndex++ ] ) << ( iShift << 3 );
				}
				
				totalSize += sizes[ iEntry ];
			}

			// Read entry types into separate storage
			entryTypes = new byte[ entryCount ];
			inputStream.readFully(entryTypes);

			// Read contents of all data blocks
			if (readsDataBlock) {
				dataBlock = new byte[inputStream.readInt()];
				inputStream.readFully( dataBlock );
			}
			 
			return true;
		} catch( Exception e ) {
			// Any read failure leaves the loader empty and returns false.
			reset();
		}
		return false;
	}
	
	/**
	 * Drops the header and block and marks no pack as selected; hasData and readsDataBlock keep
	 * their values.
	 */
	public void reset() {
		// Free all buffers
		sizes = null;
		entryTypes = null;
		dataBlock = null;
		currentPack = -1;
		onReset();
		ResourceDecoder.collectGarbage();
	}
	
	/** A shorthand for a frequently executed sequence of operation */
	public DataInputStream openResource( String path ) {
		InputStream inputStream = getClass().getResourceAsStream( path );
		return inputStream == null ? null : new DataInputStream( inputStream );
	}

	/** Opens a resource pack file */
	public DataInputStream openPackFile( int index ) {
		// Pack files always carry their data block, so both flags are set before opening.
		hasData = true;
		readsDataBlock = true;
		// Part -1 leaves the part segment out of the name.
		return openResource( getPartName( index, -1 ) );
	}
	
	protected String getPartName( int index, int part ) {
		return buildPartName(index, part, null);
	}

	protected String buildPartName(int index, int part, String suffix) {
		nameBuffer.setLength(0);
		nameBuffer.append('/').append("RP");
		BaseCanvas.appendNumber( nameBuffer, index );
		if (part != -1) {
			nameBuffer.append( "part" );
			BaseCanvas.appendNumber( nameBuffer, part );
		}
		// The extension defaults to rp when no suffix is given.
		nameBuffer.append( '.' ).append(suffix != null ? suffix : "rp");
		return nameBuffer.toString();
	}
}

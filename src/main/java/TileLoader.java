import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class TileLoader {
	protected static int currentIndex = -1;

	protected boolean hasFlags;
	protected boolean hasData;
	protected int[] sizes;
	protected byte[] dataBlock;
	protected byte[] flagBytes;
	
	private static StringBuffer nameBuffer = new StringBuffer( 8 );

	/** Creates an image from the data of the given entry */
	public Image loadImage( int index, byte[] sharedBuffer ) {
		selectIndex( index );
		index &= 1023;

		byte[] buffer = getDataFor( index );
		int offset = getOffset( index );
		ResourceDecoder.togglePalette( buffer, offset, sharedBuffer );

		// create image
		Image loadedImage = ResourceDecoder.createImage( buffer, offset, sizes[ index ] );

		ResourceDecoder.togglePalette( buffer, offset, sharedBuffer );

		// return image
		return loadedImage;
	}

	/** Returns loaded data */
	public byte[] readData( int index ) {
		selectIndex( index );
		index &= 1023;
		ResourceDecoder.collectGarbage();
		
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
		DataInputStream inputStream = openResource( getPartName( currentIndex, index ) );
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
		selectIndex( index );
		index &= 1023;

		return ResourceDecoder.openDataStream( getDataFor( index ), getOffset( index ), sizes[ index ] );
	}

	public int getOffset( int index ) {
		selectIndex( index );
		index &= 1023;
		
		int offset = 0;
		if (hasData) {
			while ( --index >= 0 )
				offset += sizes[ index ];
		}
		return offset;
	}

	/** Returns the flag byte of an entry */
	public byte getByteAt( int index ) {
		selectIndex( index );
		return flagBytes[ index & 1023 ];
	}

	public int getSize( int index ) {
		selectIndex( index );
		return sizes[ index & 1023 ];
	}

	/** Returns entire data block or read data */
	public byte[] getDataFor( int index ) {
		selectIndex( index );
		return hasData ? dataBlock : readData( index );
	}

	/** Select a resource pack file, reloading the file contents if necessary */
	public void selectIndex( int index ) {
		int requestedId = index >> 10;

		if ( requestedId != 0 && requestedId != currentIndex ) {
			// Reset buffers
			reset();
			if (requestedId > 0) {
				try {
					// Open input
					ResourceDecoder.collectGarbage();
					DataInputStream inputStream = openPartStream( requestedId );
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
				currentIndex = requestedId;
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
		
		if (loadMode == 0) {
			hasData = true;
			hasFlags = true;
		}
		return parseHeader(inputStream);
	}
	
	public boolean parseHeader(DataInputStream inputStream) {
		reset();
		currentIndex = 0;
		try {
			int totalSize = 0;

			// Read entry sizes
			int offSize = 1 + ( inputStream.read() & 0x01 ) << 1;
			char flagCount = inputStream.readChar();
			byte[] sizeData = new byte[ offSize * flagCount ];
			inputStream.readFully( sizeData );
			sizes = new int[ flagCount ];

			// Aggregate sizes
			int sbufIndex = 0;
			for ( int iFlag = 0; iFlag < flagCount; ++iFlag ) {
				for ( int iShift = offSize - 1; iShift >= 0; --iShift ) {
					sizes[ iFlag ] |= ( 0xff & sizeData[ sbufIndex++ ] ) << ( iShift << 3 );
				}
				
				totalSize += sizes[ iFlag ];
			}

			// Read flags into separate storage
			flagBytes = new byte[ flagCount ];
			inputStream.readFully(flagBytes);

			// Read contents of all data blocks
			if (hasFlags) {
				dataBlock = new byte[inputStream.readInt()];
				inputStream.readFully( dataBlock );
			}
			 
			return true;
		} catch( Exception e ) {
			reset();
		}
		return false;
	}
	
	public void reset() {
		// Free all buffers
		sizes = null;
		flagBytes = null;
		dataBlock = null;
		currentIndex = -1;
		onReset();
		ResourceDecoder.collectGarbage();
	}
	
	/** A shorthand for a frequently executed sequence of operation */
	public DataInputStream openResource( String path ) {
		InputStream inputStream = getClass().getResourceAsStream( path );
		return inputStream == null ? null : new DataInputStream( inputStream );
	}

	/** Opens a resource pack file */
	public DataInputStream openPartStream( int index ) {
		hasData = true;
		hasFlags = true;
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
		nameBuffer.append( '.' ).append(suffix != null ? suffix : "rp");
		return nameBuffer.toString();
	}
}

/*
 * Loads numbered resources from pack files on the class path. A resource id carries the pack
 * number from bit 10 upward and the resource's index in the low 10 bits; pack 0 means whichever
 * pack is already active. selectPack parses a pack's size table and type bytes. In memory, every
 * resource's bytes lie back to back in packData, so a resource's offset is the sum of the sizes
 * before it; otherwise each resource is read from its own part file. The active pack number is
 * static and shared by all instances, while the tables belong to each instance, and switching
 * packs clears the tables before the new pack is read.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourcePack {
   /**
    * -1 means no pack is loaded. parsePack sets 0 while it reads, and 0 stays after a successful
    * loadPackPart. Only selectPack stores a positive number.
    */
   public static int activePack = -1;
   /**
    * When true, parsePack also reads the trailing data block into packData.
    */
   public boolean readsPackData;
   /**
    * Chooses between slicing packData and reading a separate part file for each resource.
    */
   public boolean inMemory;
   /**
    * Lets openFile return null for a missing file instead of raising a fatal error.
    */
   public boolean allowMissing;
   public int[] resourceSizes;
   public byte[] packData;
   public byte[] resourceTypes;
   /**
    * One buffer, shared by every instance, is reused for every path built.
    */
   private static StringBuffer pathBuilder = new StringBuffer( 8 );

   public Image loadImage( int resourceId, byte[] paletteRef ) {
      selectPack( resourceId );
      // Keeps the low 10 bits. For example, 2053, which is pack 2 shifted left 10 plus 5, gives
      // local id 5 once selectPack has made pack 2 active.
      int localId = resourceId & 1023;
      // Outside memory mode this reads a fresh copy of the resource, and the offset below is 0.
      byte[] data = getResourceBytes( localId );
      int offset = getResourceOffset( localId );
      // the data is patched in place for decoding and restored afterwards
      ResourceDecoder.togglePalette( data, offset, paletteRef );
      Image image = ResourceDecoder.createImage( data, offset, resourceSizes[localId] );
      ResourceDecoder.togglePalette( data, offset, paletteRef );
      return image;
   }

   public byte[] readResource( int resourceId ) {
      selectPack( resourceId );
      int localId = resourceId & 1023;
      ResourceDecoder.collectGarbage();
      byte[] buffer = new byte[resourceSizes[localId]];

      // In memory the bytes are copied out of packData, so changing the returned array leaves the
      // pack untouched.
      if( inMemory ) {
         System.arraycopy( packData,
               getResourceOffset( localId ),
               buffer, 0, buffer.length );
      } else {
         readResourceInto( localId, buffer );
      }

      return buffer;
   }

   public void readResourceInto( int localId, byte[] buffer ) {
      // A read failure becomes a RuntimeException carrying the original message, and a close
      // failure is ignored. If allowMissing let openFile return null, the read fails and surfaces
      // as that RuntimeException.
      DataInputStream stream = openFile( getPath( activePack, localId ) );

      try {
         stream.readFully( buffer, 0, buffer.length );
      } catch( Exception e ) {
         throw new RuntimeException( e.toString() );
      } finally {
         try {
            stream.close();
         } catch( Exception e ) {
         }
      }
   }

   public DataInputStream openStream( int resourceId ) {
      selectPack( resourceId );
      int localId = resourceId & 1023;
      return ResourceDecoder.openDataStream(
            getResourceBytes( localId ),
            getResourceOffset( localId ),
            resourceSizes[localId] );
   }

   // offsets only exist when the whole pack is held in memory
   public int getResourceOffset( int resourceId ) {
      selectPack( resourceId );
      int localId = resourceId & 1023;
      int offset = 0;
      if( inMemory ) {
         // Adds the sizes of every resource before this one. With sizes {100, 40, 7}, local id 2
         // gives 140.
         while( --localId >= 0 ) {
            offset += resourceSizes[localId];
         }
         return offset;
      } else {
         return offset;
      }
   }

   public byte getResourceType( int resourceId ) {
      selectPack( resourceId );
      int localId = resourceId & 1023;

      // This is checked after selectPack, so a bare id with no pack loaded, or a missing pack that
      // allowMissing let through, ends here.
      if( activePack < 0 ) {
         BaseCanvas.fatalError( null, "There is no active resource pack" );
      }

      // The mask keeps the local id between 0 and 1023, so only ids past the end of the type table
      // need this check.
      if( resourceTypes.length <= localId ) {
         BaseCanvas.fatalError( null,
               new StringBuffer( "Resources.getType id:" )
                     .append( localId )
                     .append( " > the number of available resources" )
                     .toString() );
      }

      return resourceTypes[localId];
   }

   public static String describeResourceId( int resourceId ) {
      // A bare id is shown as if it belonged to the active pack. With active pack 3 and id 5 the
      // text is " resourceId:3077 (pack:3, file:5)"; with activePack 0 nothing is added.
      if( activePack != -1 && resourceId < 1024 ) {
         resourceId |= activePack << 10;
      }

      int packBits = resourceId >> 10;
      String description = new StringBuffer( " resourceId:" )
            .append( resourceId ).toString();

      if( packBits != 0 ) {
         description = new StringBuffer( description )
               .append( " (pack:" )
               .append( packBits )
               .append( ", file:" )
               .append( resourceId & 1023 )
               .append( ")" )
               .toString();
      }

      return description;
   }

   public byte[] getResourceBytes( int resourceId ) {
      selectPack( resourceId );
      return inMemory ? packData : readResource( resourceId );
   }

   public void selectPack( int resourceId ) {
      int packId = resourceId >> 10;
      // A negative id passes this check, clears the pack and loads nothing, because the packId > 0
      // branch below is skipped.
      if( packId == 0 || packId == activePack ) {
         return;
      }

      // Clearing first releases the old pack's tables before the new pack is allocated.
      clear();

      if( packId > 0 ) {
         try {
            ResourceDecoder.collectGarbage();
            // openPack sets inMemory and readsPackData, so every pack switched to here is read
            // wholly into packData.
            DataInputStream raw = openPack( packId );

            if( raw != null ) {
               // a pack that does not parse is reported as the pack's own error below
               if( !parsePack( raw ) ) {
                  throw new Exception( "broken resource pack" );
               }
               raw.close();
            }

            raw = null;
            ResourceDecoder.collectGarbage();
            ResourceDecoder.collectGarbage();
         } catch( Exception e ) {
            BaseCanvas.fatalError( e,
                  new StringBuffer( "Activating resource pack RP" )
                        .append( packId )
                        .append( ".rp" )
                        .toString() );
         }
         // This is set after parsing because parsePack itself resets activePack to 0.
         // A missing pack that allowMissing lets through stays inactive, so the next select tries
         // it again.
         if( resourceSizes != null ) {
            activePack = packId;
         }
      }
   }

   public void onReset() {
   }

   /**
    * Lets a caller feed a pack from its own stream. Part 0 switches to in-memory mode with data
    * reading, and other parts keep whatever mode is already set. A null stream clears the pack and
    * returns false.
    */
   public final boolean loadPackPart( DataInputStream stream, int part ) {
      if( stream == null ) {
         clear();
         return false;
      }
      if( part == 0 ) {
         inMemory = true;
         readsPackData = true;
      }
      return parsePack( stream );
   }

   /**
    * Layout is one header byte, a 16-bit count, the size table, one type byte per resource, then
    * with readsPackData a 4-byte length and the pack data. Any failure clears the pack and returns
    * false.
    */
   public boolean parsePack( DataInputStream stream ) {
      // Starting from a cleared state means a failure part-way leaves no half-filled tables. The 0
      // marks a pack that has tables but no pack number.
      clear();
      activePack = 0;

      try {
         int header = stream.read();
         if( header < 0 ) {
            throw new Exception( "End of resource pack stream reached on first byte" );
         }

         // The high nibble is the version, and 0 is read as 3; only 4 is decoded. For example,
         // header 0x41 gives version 4 with 4-byte sizes.
         int version = header >> 4;
         if( version == 0 ) {
            version = 3;
         }

         if( version != 4 ) {
            String versionStr = new StringBuffer().append( version ).toString();
            if( version == 3 ) {
               versionStr = "1, 2 or 3";
            }

            throw new Exception(
                  new StringBuffer( "Decoding a resource pack of version:" )
                        .append( versionStr )
                        .append( " with build decoder of RESOURCE_PACK_VERSION:" )
                        .append( 4 )
                        .toString() );
         }

         // lowest header bit selects 2 or 4 bytes per size entry
         int sizeBytes = 1 + ( header & 1 ) << 1;

         // readChar gives an unsigned 16-bit count, and the 1023 cap keeps every local id within
         // the 10-bit mask used in resource ids.
         char resourceCount = stream.readChar();
         if( resourceCount < 0 || resourceCount > 1023 ) {
            throw new Exception(
                  new StringBuffer( "Pack has an invalid number of resources:" )
                        .append( (int) resourceCount )
                        .toString() );
         }

         // sizeBytes is (1 + bit) << 1, because + binds tighter than <<, so it is 2 or 4. For
         // example, 300 two-byte entries need a 600-byte table.
         byte[] sizeTable = new byte[sizeBytes * resourceCount];
         stream.readFully( sizeTable );
         resourceSizes = new int[resourceCount];

         int totalPackSize = 0;
         int offset = 0;

         for( int i = 0; i < resourceCount; i++ ) {
            for( int j = sizeBytes - 1; j >= 0; j-- ) {
               // The entry is read big-endian, with the first byte shifted highest. For example,
               // the two-byte entry 0x01 0x2C gives 256 + 44 = 300.
               resourceSizes[i] |= ( 255 & sizeTable[offset++] ) << ( j << 3 );
            }

            totalPackSize += resourceSizes[i];

            // The limits are 8 MiB per resource and 64 MiB in total. A 4-byte size with its top
            // bit set comes out negative and is rejected, and the running total is checked on
            // every step, so an int overflow shows up as a negative sum.
            if( resourceSizes[i] < 0 || resourceSizes[i] > 8388608 ) {
               throw new Exception(
                     new StringBuffer( "Pack resource size:" )
                           .append( resourceSizes[i] )
                           .append( " is negative or exceeds maximum size of " )
                           .append( 8388608 )
                           .toString() );
            }

            if( totalPackSize < 0 || totalPackSize > 67108864 ) {
               throw new Exception(
                     new StringBuffer( "Pack size:" )
                           .append( totalPackSize )
                           .append( " is negative" )
                           .append( " or exceeds maximum size of " )
                           .append( 67108864 )
                           .toString() );
            }
         }

         resourceTypes = new byte[resourceCount];
         stream.readFully( resourceTypes );

         // Every type byte is checked before any data block is read.
         for( int i = 0; i < resourceCount; i++ ) {
            if( resourceTypes[i] == -10 ) {
               throw new Exception( "Trying to decode a resource pack using JNG format, JNG is not supported by this implementation" );
            }
         }

         if( readsPackData ) {
            // The block length comes from the stream, not from the size table; getResourceOffset
            // relies on the two agreeing.
            packData = new byte[stream.readInt()];
            stream.readFully( packData );
         }

         return true;
      } catch( Exception e ) {
         clear();
         return false;
      }
   }

   /**
    * Resets to no active pack, runs the onReset hook and asks for a collection. parsePack calls it
    * on entry and on failure, and selectPack calls it on each switch.
    */
   public void clear() {
      resourceSizes = null;
      resourceTypes = null;
      packData = null;
      activePack = -1;
      onReset();
      ResourceDecoder.collectGarbage();
   }

   public DataInputStream openFile( String path ) {
      // The class-relative lookup is absolute because buildPath starts every path with '/'.
      InputStream is = this.getClass().getResourceAsStream( path );
      if( is == null && !allowMissing ) {
         BaseCanvas.fatalError( null,
               new StringBuffer( "Fatal error: getStreamFromFile(" )
                     .append( path )
                     .append( ") = null" )
                     .toString() );
      }

      return is != null ? new DataInputStream( is ) : null;
   }

   public DataInputStream openPack( int packId ) {
      inMemory = true;
      readsPackData = true;
      // The whole pack file has no part suffix, which is why file id -1 is passed.
      return openFile( getPath( packId, -1 ) );
   }

   public String getPath( int packId, int fileId ) {
      return buildPath( packId, fileId, null );
   }

   /**
    * Builds "/RP" and the pack number, then "part" and the file number unless fileId is -1, then
    * '.' and the extension, which defaults to rp.
    */
   public String buildPath( int packId, int fileId, String extension ) {
      pathBuilder.setLength( 0 );
      pathBuilder.append( '/' );
      pathBuilder.append( "RP" );

      BaseCanvas.appendNumber( pathBuilder, packId );

      if( fileId != -1 ) {
         pathBuilder.append( "part" );
         BaseCanvas.appendNumber( pathBuilder, fileId );
      }
      pathBuilder.append( '.' );

      if( extension == null ) {
         extension = "rp";
      }

      pathBuilder.append( extension );
      return pathBuilder.toString();
   }
}

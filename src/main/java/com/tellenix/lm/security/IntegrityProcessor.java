/*
 * Reads a whole file into memory, finds one or two 16-byte copies of a fixed marker pattern,
 * computes a CRC32 over every byte outside those copies, and overwrites each copy in place with a
 * 16-byte patch that encodes the CRC and the marker offsets. process_file drives the steps,
 * buildPatchBytes forms the patch and writeBytesAt writes it. The CRC skips the marker bytes, so
 * writing the patch over them leaves that CRC unchanged. Zero or more than two matches raise a
 * RuntimeException before anything is written.
 */
package com.tellenix.lm.security;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Patches the security markers of a file with the file's CRC32 and the marker offsets.
 */
public class IntegrityProcessor
{
	/**
	 * Bytes 0-3 hold the shifted CRC and bytes 4-7 the shifted offset, each in a mixed byte order;
	 * bytes 8-11 are 1,0,0,0 and bytes 12-15 are 0xff. Example: offset 0 gives newoffset
	 * 0x7B4F392C, so bytes 4-7 become 0x7B, 0x39, 0x2C, 0x4F.
	 */
	private static byte[] buildPatchBytes(int offset, long expectedCrc)
	{
		byte[] patchBytes = new byte[16];
		int newoffset = offset + 0x7B4F392C;
		// The result may be negative; only its low 32 bits reach the patch through the byte casts.
		long newcrc = expectedCrc - 962903154L;
		
		int i = 0;
		// CRC bytes to insert
		patchBytes[i++] = (byte)(newcrc >> 16);
		patchBytes[i++] = (byte)(newcrc);
		patchBytes[i++] = (byte)(newcrc >> 24);
		patchBytes[i++] = (byte)(newcrc >> 8);
		
		// Offset bytes to insert (remaining marker is all 0xff's)
		patchBytes[i++] = (byte)(newoffset >> 24);
		patchBytes[i++] = (byte)(newoffset >> 8);
		patchBytes[i++] = (byte)(newoffset);
		patchBytes[i++] = (byte)(newoffset >> 16);
		
		// Marker bytes to insert
		patchBytes[i++] = (byte)1;
		patchBytes[i++] = (byte)0;
		patchBytes[i++] = (byte)0;
		patchBytes[i++] = (byte)0;
		
		for ( ; i < 16; i++ )
			patchBytes[i] = (byte)0xff;
		
		return patchBytes;
	}
	
	private static void writeBytesAt(File file, int location, byte[] toWrite) throws IOException
	{
		RandomAccessFile writer = new RandomAccessFile(file, "rw"); //throws FileNotFoundException
		writer.seek(location); //throws IOException
		writer.write(toWrite); //throws IOException
		writer.close(); //throws IOException
	}
	
	public static void process_file(String filename) throws IOException
	{
		File processedFile = new File(filename);
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(processedFile));
		// The buffer size comes from File.length cast to int.
		byte[] data = new byte[(int)processedFile.length()];
		bis.read(data);
		bis.close();
		
		PatternFinder finder = new PatternFinder(SECURITY_PATTERN);
		finder.scan(data);
		int matches = finder.matches().size();
		if ( matches == 0 )
		{
			throw new RuntimeException("Could not locate security pattern. File may already have been processed or may not reference security library functionality.");
		}
		if ( matches > 2 )
		{
			throw new RuntimeException("Located more than two security patterns.");
		}
		if ( matches == 1 )
		{
			// Single marker: CRC covers everything but the marker
			int offset = finder.matches().get(0);
			CRC32 crc = new CRC32();
			// Example: a 100-byte file with the marker at 40 gives a CRC over bytes 0-39 and
			// 56-99.
			crc.update(data, 0, offset);
			crc.update(data, offset + 16, data.length - (offset + 16));
			long expectedCrc = crc.getValue();
			
			byte[] bytesToInsert;
			int position;
			
			bytesToInsert = buildPatchBytes(finder.matches().get(0), expectedCrc);
			position = finder.matches().get(0);
			writeBytesAt(processedFile, position, bytesToInsert);
		}
		else
		{
			// Two markers: CRC covers everything but both markers
			int firstOffset = finder.matches().get(0);
			int secondOffset = finder.matches().get(1);
			
			CRC32 crc = new CRC32();
			crc.update(data, 0, firstOffset);
			// This middle range needs the second match at least 16 bytes after the first, which
			// assumes the finder reports matches in ascending order. Example: markers at 10 and 50
			// give a CRC over bytes 0-9, 26-49 and from 66 to the end.
			crc.update(data, firstOffset + 16, secondOffset - (firstOffset + 16));
			crc.update(data, secondOffset + 16, data.length - (secondOffset + 16));
			long expectedCrc = crc.getValue();
			
			// The same patch, holding the CRC and both marker offsets, goes to both markers
			byte[] bytesToInsert;
			
			bytesToInsert = buildPatchBytes(finder.matches().get(0), expectedCrc);
			int newOffset = secondOffset + 0x7B4F392C;
			// Replaces the 0xff fill in bytes 12-15 with the second offset, using the same shift
			// and byte order as bytes 4-7.
			bytesToInsert[12] = (byte)(newOffset >> 24);
			bytesToInsert[13] = (byte)(newOffset >> 8);
			bytesToInsert[14] = (byte)(newOffset);
			bytesToInsert[15] = (byte)(newOffset >> 16);
			// Each writeBytesAt call opens and closes the file on its own.
			writeBytesAt(processedFile, finder.matches().get(0), bytesToInsert);
			writeBytesAt(processedFile, finder.matches().get(1), bytesToInsert);
		}
	}
	
	/**
	 * Its 16-byte length matches the patch size and the +16 skips used in the CRC ranges.
	 */
	private static final byte[] SECURITY_PATTERN = { -25, -5, -68, 41, -63, 115, -39, 90, 1, 43, 0, 0, -63, 115, -39, 90 };
}

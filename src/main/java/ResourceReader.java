import java.io.InputStream;

public final class ResourceReader
{
	/**
	 * Shares the source's data array but keeps its own read position, starting at 0.
	 */
	protected ResourceReader( ResourceReader resourceReader )
	{
		length = resourceReader.length;
		data = resourceReader.data;		
		position = 0;
	}
	
	/**
	 * Any failure, such as a missing resource, is swallowed and leaves data null. Reads past the
	 * end of the stream return -1, which is stored as 0xFF.
	 */
	protected ResourceReader( String name, int skip, int length )
	{
		position = 0;		
		this.length = length;

		try
		{
			InputStream inputStream = this.getClass().getResourceAsStream( "/" + name + ".vth" );
			// skip() may pass over fewer bytes than asked
			for( int i = 0; i < skip; i++ )
			{
				inputStream.read();
			}
			// a length of 0 means the length is stored as a 24-bit value in front of the data
			if (length == 0) {
	            int byte0 = inputStream.read() & 0xff; // LSB
	            int byte1 = inputStream.read() & 0xff;
	            int byte2 = inputStream.read() & 0xff; // MSB
	            // Little-endian: bytes 10 27 00 (hex) give 0x002710 = 10000.
	            this.length = byte0 | (byte1 << 8) | (byte2 << 16);
        }
			data = new byte[this.length];
			for( int i = 0; i < this.length; i++ )
			{
				data[i] = (byte)inputStream.read();
			}
			inputStream.close();
		}
		catch( Exception exception)
		{
		}
	}
	
	/**
	 * No bounds check; a later read past data throws ArrayIndexOutOfBoundsException.
	 */
	public final void skip( int bytes )
	{
		position += bytes;
	}
	
	public final byte readByte()
	{
		return data[position++];
	}

	public final int readUnsignedByte()
	{
		return data[position++] & 0xff;
	}

	/**
	 * Little-endian: bytes 34 12 give 0x1234. Values of 0x8000 and above come back negative.
	 */
	public final short readShort()
	{
		return (short) (((data[position++] & 0xff) << 0) | ((data[position++] & 0xff) << 8));
	}

	public final int readInt()
	{
		return ((data[position++] & 0xff) << 0) | ((data[position++] & 0xff) << 8) | ((data[position++] & 0xff) << 16) | ((data[position++] & 0xff) << 24);
	}

	// zero-terminated string whose characters are stored as 255 - value
	public final String readString()
	{
		int value;
		String string = "";
		while( ( value = readUnsignedByte() ) != 0 )
		{
			value = 255 - value;
			string = string + (char)value;
		}
		return string;
	}

	public byte[] data;
	int position;
	int length;
}

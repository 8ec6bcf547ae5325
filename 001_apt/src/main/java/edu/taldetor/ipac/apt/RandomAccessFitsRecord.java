package edu.taldetor.ipac.apt;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One 80-byte FITS header card read from a random-access file. Each read takes the next card at
 * the file pointer and moves the pointer past it.
 */
public class RandomAccessFitsRecord extends FitsRecord {

	private static final int CARDLENGTH = 80;

	private byte[] card = new byte[CARDLENGTH];

	public RandomAccessFitsRecord() {
		super();
	}

	/**
	 * Reads the next card. A file that ends inside the card throws EOFException, which the
	 * header readers take as the end of the HDUs.
	 */
	public void read(RandomAccessFile file) throws IOException {
		file.readFully(card);
		setLine(new String(card, "ISO-8859-1"));
	}

}

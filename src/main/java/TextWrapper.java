import java.util.Vector;

import javax.microedition.lcdui.Font;

/*
	A TextWrapper is for wrapping text to multiple lines
*/

public final class TextWrapper
{
	/**
	* Wrap text to a maximum width given a Font
	* @param text The text to wrap
	* @param font Font used to perform the wrapping
	* @param maxWidth The maximum width in pixels for each line
	* @return An array of Strings. Each String represents one line
	*/
	public static String[] wrap(String text, Font font, int maxWidth)
	{
		// split source by '\n'
		String[] lines = split(text, font, maxWidth, '\n', false, false);
		
		// hold the split words for each line
		String[][] splitLines = new String[lines.length][];

		int totalLines = 0;

		// split each line every ' '
		for(int i=0; i<lines.length; i++)
		{
			// Newline parts are kept whole. Space parts keep their trailing space and are merged
			// up to maxWidth, so "ab cd" stays on one line when both widths fit.
			splitLines[i] = split(lines[i], font, maxWidth, ' ', true, true);

			// count the number of total lines
			totalLines += splitLines[i].length;
		}

		int lineCount = 0;
		
		// put result lines into single array
		String[] linesArray = new String[totalLines];
		for(int i=0; i<splitLines.length; i++)
		{
			for(int j=0; j<splitLines[i].length; j++)
			{
				linesArray[lineCount++] = splitLines[i][j];
			}
		}
		
		// return array
		return linesArray;
	}
    
	/**
	* Split a String into parts per character
	* @param text The String to split
	* @param font Font used to perform the splitting
	* @param maxWidth The maximum width in pixels for each split part
	* @param splitChar The character to split at
	* @param mergeParts Whether or not to join the split parts together up to a maximum width
	* @param includeSplit Whether or not to include the split character at the ends of the split parts
	* @return An array of Strings. Each String represents one part
	*/
	private static String[] split(String text, Font font, int maxWidth, char splitChar, boolean mergeParts, boolean includeSplit)
	{
		// Empty text yields an empty array. A separator at the very end adds no final part.
		Vector lines		= new Vector();
		Vector lineWidths	= new Vector();
		int start			= 0;
		int end			= text.length();
		int splitPoint		= 0;

		while(start < end)
		{
			// find split point
			splitPoint = text.indexOf(splitChar, start);
			if(splitPoint == -1)
			{
				splitPoint = end;
			}

			// get next substring
			int splitLength	= 0;
			// With includeSplit the separator stays at the end of the part, so merged parts need
			// no space added back.
			if( (includeSplit) && (splitPoint < (end)) )
			{
				splitLength	= 1;
			}
			String part	= text.substring(start, splitPoint + splitLength);

			// Two separators in a row give an empty part. One space keeps it as a blank line with
			// a nonzero width.
			if( part.length() == 0 )
			{
				part	= part + " ";
			}
			lines.addElement(part);
			lineWidths.addElement(new Integer(font.stringWidth(part)));
            start = splitPoint + 1;
        }

		if(mergeParts)
		{
			// merge lines up to maxWidth
			int index = 0;
		
			while(index < (lines.size()-1))
			{
				int width	= ((Integer)lineWidths.elementAt(index)).intValue();
				int nextWidth	= ((Integer)lineWidths.elementAt(index + 1)).intValue();

				// Greedy: a line keeps absorbing the next part while the summed widths fit. A
				// single part wider than maxWidth is left whole, not broken.
				if( width + nextWidth <= maxWidth )
				{
					// merge widths
					lineWidths.setElementAt( new Integer(width + nextWidth), index );
					lineWidths.removeElementAt( index + 1 );
					
					// merge string parts
					String part	= (String)lines.elementAt( index );
					String nextPart	= (String)lines.elementAt( index + 1 );

					lines.setElementAt( part + nextPart, index );
					lines.removeElementAt( index + 1 );
				}
				else
				{
					index++;
				}
			}
		}

		// convert vector to array
		String[] linesArray = new String[lines.size()];
		for( int i = linesArray.length - 1; i >= 0; i-- )
		{
			linesArray[i] = (String)lines.elementAt(i);
		}

		// return array
		return linesArray;
	}


}

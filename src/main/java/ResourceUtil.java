import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// ====================================================================================================================================
public final class ResourceUtil
{
    /**
     * Reads at most 4200 bytes of the string file, as ISO-8859-1. Each value is
     * the text after its key up to the next ';'. Each search starts after the previous value, so
     * keys must appear in the file in Strings.keys order.
     */
    public static String[] loadStrings()
    {
        InputStream stream;
        stream = new Object().getClass().getResourceAsStream(Strings.getLangPath());

        String text="";
        byte data[] = new byte[4200];
        try
        {
            readFully(stream, data);
            text = new String(data,"ISO-8859-1");
            stream.close();
        }
        catch (Exception e)
        {
            System.out.println("Exception inload");
            e.printStackTrace();
        }
        int end =0;
        String values[] = new String[Strings.keys.length];

        int l = Strings.keys.length;
        for(int i = 0; i < l; i++)
        {
            // A missing key makes indexOf return -1, so offset becomes the key length minus 1 and
            // the search restarts near the file start.
            int offset = end = text.indexOf(Strings.keys[i], end) + Strings.keys[i].length(); //idx just past the key
            end = text.indexOf(59, offset);  // idx of the ;
            values[i] =  text.substring(offset, end);
        }
        System.gc();
        return values;
    }
    /**
     * Fills data from the stream until it is full or the stream ends: a read may return only part
     * of a file.
     */
    public static void readFully(InputStream stream, byte[] data) throws java.io.IOException
    {
        int read = 0, n;
        while((read < data.length) && ((n = stream.read(data, read, data.length - read)) > 0))
            read += n;
    }

    /**
     * Splits table into rows. fieldSeparator ends a field; rowSeparator ends a field and the row. CR and
     * LF are dropped from field text. Empty fields are skipped, so a row can hold fewer fields
     * than columns. Example: "a\tb\nc\n" gives {{"a","b"},{"c"}}.
     */
    public static String[][] parseRows(char fieldSeparator, char rowSeparator, String table)
    {
        int length = table.length();
        StringBuffer field = new StringBuffer();

        Vector rows   = new Vector();  //Container For Holding Each Row
        Vector fields = new Vector();   //Container For Holding Each Field of the current row

        for(int i = 0; i < length; i++)
        {
            char c = table.charAt(i);
            if((c == fieldSeparator) || (c == rowSeparator))
            {
                if(field.length() != 0)
                    fields.addElement(field.toString());
                field = new StringBuffer();
                // fieldSeparator as the very last character also closes the row.
                if((c == fieldSeparator) && (i + 1 != table.length()))
                    continue;
                String row[] = new String[fields.size()];
                for(int j = 0; j < row.length; j++)
                    row[j] = (String)fields.elementAt(j);

                rows.addElement(row);
                fields.removeAllElements();
                continue;
            }

            if((c != '\r') && (c != '\n'))
            {
                field.append(c);
            }
        } //for

        String result[][] = new String[rows.size()][];
        for(int k = 0; k < rows.size(); k++)
            result[k] = (String[])rows.elementAt(k);

        // A two-character table always yields a first row of two null fields, whatever it
        // contained.
        if(length == 2)
        {
            result[0] = new String[2];
            result[0][0] = null;
            result[0][1] = null;
        }

        return result;
    }


    /**
     * A missing or unreadable image becomes a 1x1 fully transparent image, so a failed load never
     * returns null.
     */
    public static Image loadImage(String filename)
    {
        Image result;
        try
        {
            result = Image.createImage(filename);
        }
        catch(Exception ex)
        {
            System.out.println("No image "+filename+" Empty created");
            int data[] = new int[4];
            result = Image.createImage(1,1);
            result = Image.createRGBImage(data,1,1,true);
        }

        return result;
    }



}

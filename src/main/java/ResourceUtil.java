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
        InputStream _inputstream;
        _inputstream = new Object().getClass().getResourceAsStream(Strings.getLangPath());

        String _temp="";
        byte tagch[] = new byte[4200];
        try
        {
            readFully(_inputstream, tagch);
            _temp = new String(tagch,"ISO-8859-1");
            _inputstream.close();
        }
        catch (Exception e)
        {
            System.out.println("Exception inload");
            e.printStackTrace();
        }
        int end =0;
        String tag[] = new String[Strings.keys.length];

        int l = Strings.keys.length;
        for(int i = 0; i < l; i++)
        {
            // A missing key makes indexOf return -1, so offset becomes the key length minus 1 and
            // the search restarts near the file start.
            int offset = end = _temp.indexOf(Strings.keys[i], end) + Strings.keys[i].length(); //idx just past the key
            end = _temp.indexOf(59, offset);  // idx of the ;
            tag[i] =  _temp.substring(offset, end);
        }
        System.gc();
        return tag;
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
     * Splits table into rows. splitter1 ends a field; splitter2 ends a field and the row. CR and
     * LF are dropped from field text. Empty fields are skipped, so a row can hold fewer fields
     * than columns. Example: "a\tb\nc\n" gives {{"a","b"},{"c"}}.
     */
    public static String[][] parseRows(char splitter1, char splitter2, String table)
    {
        int slen = table.length();
        StringBuffer m_buff = new StringBuffer();

        Vector ROW   = new Vector();  //Container For Holding Each Row
        Vector FIELD = new Vector();   //Container For Holding Each Field of the current row

        for(int i = 0; i < slen; i++)
        {
            char c = table.charAt(i);
            if((c == splitter1) || (c == splitter2))
            {
                if(m_buff.length() != 0)
                    FIELD.addElement(m_buff.toString());
                m_buff = new StringBuffer();
                // splitter1 as the very last character also closes the row.
                if((c == splitter1) && (i + 1 != table.length()))
                    continue;
                String as[] = new String[FIELD.size()];
                for(int j = 0; j < as.length; j++)
                    as[j] = (String)FIELD.elementAt(j);

                ROW.addElement(as);
                FIELD.removeAllElements();
                continue;
            }

            if((c != '\r') && (c != '\n'))
            {
                m_buff.append(c);
            }
        } //for

        String as1[][] = new String[ROW.size()][];
        for(int k = 0; k < ROW.size(); k++)
            as1[k] = (String[])(String[])ROW.elementAt(k);

        // A two-character table always yields a first row of two null fields, whatever it
        // contained.
        if(slen == 2)
        {
            as1[0] = new String[2];
            as1[0][0] = null;
            as1[0][1] = null;
        }

        return as1;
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

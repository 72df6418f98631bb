/**
 * Holds per-entry tables in a singleton that is created when the class initialises. The
 * constructor parses two tab- and newline-separated tables from Strings.strings. Each row of entry
 * 21 gives an id, a level and a label, and the row at the same index in entry 24 gives the name,
 * so the names table needs at least as many rows. reload calls loadNames, which re-parses only the
 * names into a new array of the same length. Exceptions in the constructor are only printed, which
 * can leave the arrays partly filled.
 */
public final class GameData
{
    public static final int teamCount = 32;
    private int entryCount;

    public String[] names;
    public String labels[];
    private int levels[];
    private int ids[];

    private static GameData iInstance = getInstance();

    public static GameData getInstance()
    {
        if(iInstance == null)
        {
            iInstance = new GameData();
        }
        return iInstance;
    }

    public static void reload()
    {
        getInstance().loadNames();
    }

    private GameData()
    {
        byte dataOrder[] = {24,0,4,8,21,6,2,3,14,19,23,30,17,20,1,10,22,7,31,12,5,15,13,9,25,16,26,18,11,29,27,28};
        try
        {
            String nameRows[][] = ResourceUtil.parseRows('\t', '\n', Strings.strings[24]);
            String entryRows[][] = ResourceUtil.parseRows('\t', '\n', Strings.strings[21]);

            entryCount = entryRows.length;

            names = new String[entryCount];
            labels = new String[entryCount];

            levels = new int[entryCount];
            ids = new int[entryCount];

            for(int i = 0; i < entryCount; i++)
            {
                ids[i] = Integer.parseInt(entryRows[i][0]);
                levels[i] = Integer.parseInt(entryRows[i][1]);
                labels[i] = entryRows[i][2];

                names[i] = nameRows[i][0];
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void loadNames()
    {
        SaveData.getInstance();
        String nameRows[][] = ResourceUtil.parseRows('\t', '\n', Strings.strings[24]);

        names = new String[entryCount];

        for(int i = 0; i < entryCount; i++)
        {
            names[i] = nameRows[i][0];
        }
    }

}

/**
 * The language table: texts read by their index.
 */
public final class StringTable
{
    /**
     * Slots that no line below sets, such as 203 and 206 to 208, stay null. AppCore reads its
     * command labels, box title and alert title from this table by index.
     */
    public static final String[] strings = new String[210];

    /**
     * Runs once, when the class is first used. That is before AppCore's command array reads any
     * text, so every label it builds is filled.
     */
    static
    {
        strings[183] = "No items";
        strings[184] = "Exit";
        strings[185] = "Back";
        strings[186] = "OK";
        strings[187] = "Presets";
        strings[188] = "On/Off";
        strings[189] = "Equalizer on";
        strings[190] = "Equalizer off";
        strings[191] = "preset";
        strings[192] = "Save preset";
        strings[193] = "Rename";
        strings[194] = "Delete";
        strings[195] = "Preset name";
        strings[196] = "none";
        strings[197] = "Flat";
        strings[198] = "Rock";
        strings[199] = "Vocal";
        strings[200] = "Dance";
        strings[201] = "Soft";
        strings[202] = "Error";
        strings[204] = "Enter a name";
        strings[205] = "This name is already used";
        strings[209] = "This preset can't be changed";
    }
}

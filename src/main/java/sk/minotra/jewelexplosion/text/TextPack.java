package sk.minotra.jewelexplosion.text;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The entries of one UTF-8 text file, one entry per line.
 */
public class TextPack {
    private final String[] lines;

    /**
     * Reads the stream to its end; the caller closes it.
     */
    public TextPack(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        ArrayList<String> list = new ArrayList<String>();
        String line;
        while ((line = reader.readLine()) != null) {
            list.add(line);
        }
        lines = list.toArray(new String[list.size()]);
    }

    /**
     * Entry index (0-based line), with each backslash-n pair turned into a line break.
     */
    public String getHashedString(int index) {
        return lines[index].replace("\\n", "\n");
    }
}

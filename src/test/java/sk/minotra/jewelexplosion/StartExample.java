package sk.minotra.jewelexplosion;

import java.io.FileOutputStream;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Starts the game in its host, Robolectric (README): mvn -B test -Dtest=StartExample -Dkeys=12,12,12
 * sends the key codes with the game loop running between them and saves the screen as
 * target/screen.png. Surefire does not run it by default.
 */
@RunWith(MidpTestRunner.class)
public class StartExample
{
    @Test
    public void start() throws Exception
    {
        App app = App.launch();
        app.run(500);
        String keys = System.getProperty("keys", "");
        for (String k : keys.split(","))
        {
            if (!k.trim().isEmpty())
            {
                app.keys(Integer.parseInt(k.trim()));
                app.run(300);
            }
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png"))
        {
            app.render().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + app.screen().getClass().getSimpleName() + " saved as target/screen.png");
        app.close();
    }
}

/*
 * Runs MainActivity the way a launcher would, after starting the servers, then follows the first
 * activity of this app's own package that MainActivity starts within 30 seconds, if any. On each
 * pass the started intents are drained from the shadow activity's queue, and only a matching one
 * is kept. The last screen reached has its visible view tree printed through imprimir, and its
 * decor view is drawn into a PNG under target.
 */
package com.j122010.regisli0n;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (README): brings up the replacement servers, runs the manifest's launcher activity
 * in Robolectric as a device would, follows the screen it opens, prints what that screen shows and saves
 * a screenshot to target/arranque.png. Run with: mvn test -Dtest=Arranque
 */
@RunWith(Corredor.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        Arnes.servidores();
        Activity pantalla = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent siguiente = null;
        // The loop ends at the first pass that finds an activity of the app's own package, or
        // after 30 s. Intents with no component or with another package are drained and dropped.
        long fin = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < fin && siguiente == null) {
            // A zero timeout with an always-true condition makes esperar idle the main looper
            // once. Work that MainActivity's background tasks post back runs before the queue is
            // read.
            Arnes.esperar(() -> true, 0);
            Intent i;
            while ((i = shadowOf(pantalla).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getPackageName().equals(pantalla.getPackageName())) siguiente = i;
            }
            Thread.sleep(100);
        }
        if (siguiente != null) {
            System.out.println("MainActivity abrió " + siguiente.getComponent().getShortClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(siguiente.getComponent().getClassName());
            // The next screen is built with the intent MainActivity started, so it sees whatever
            // extras were put on it.
            pantalla = Robolectric.buildActivity(clase, siguiente).setup().get();
            Arnes.esperar(() -> true, 0);
        }
        View raiz = pantalla.getWindow().getDecorView();
        System.out.println("== Pantalla: " + pantalla.getClass().getSimpleName());
        imprimir(raiz, "");
        // The bitmap takes the decor view's laid-out size, which follows the @Config qualifiers
        // (360x640 dp at xhdpi). createBitmap rejects a zero width or height.
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        File png = new File("target/arranque.png");
        try (FileOutputStream salida = new FileOutputStream(png)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("== Captura: " + png.getAbsolutePath());
    }

    private static void imprimir(View v, String sangria) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only ids whose top byte is 0x7f, the app's own resource package, are printed by name.
        // Framework ids and unset ids print no name.
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        String texto = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(sangria + v.getClass().getSimpleName() + id + texto);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) imprimir(g.getChildAt(i), sangria + "  ");
        }
    }
}

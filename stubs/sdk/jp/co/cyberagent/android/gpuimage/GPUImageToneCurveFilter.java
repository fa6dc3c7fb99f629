// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter (GPUImage for Android):
// reads the curves of a Photoshop .acv file but leaves the picture as it is (no OpenGL here).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Point;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter
{
    // One array of points (x = input, y = output, 0-255) per curve of the file: composite, red,
    // green, blue.
    private Point[][] curvas = new Point[0][];

    public GPUImageToneCurveFilter()
    {
    }

    /**
     * .acv layout, big-endian 16-bit values: version, number of curves, then for each curve the
     * number of points followed by the points as (output, input) pairs. The stream is closed.
     */
    public void setFromCurveFileInputStream(InputStream pEntrada)
    {
        DataInputStream entrada = new DataInputStream(pEntrada);
        try {
            entrada.readShort();
            int quantidadeCurvas = entrada.readShort();
            Point[][] lidas = new Point[quantidadeCurvas][];
            for (int i = 0; i < quantidadeCurvas; i++) {
                int quantidadePontos = entrada.readShort();
                lidas[i] = new Point[quantidadePontos];
                for (int j = 0; j < quantidadePontos; j++) {
                    int saida = entrada.readShort();
                    int entradaPonto = entrada.readShort();
                    lidas[i][j] = new Point(entradaPonto, saida);
                }
            }
            // Only stored and never read here; the library builds spline lookup tables from these
            // points and applies them.
            curvas = lidas;
        } catch (IOException e) {
            // Arquivo incompleto: as curvas anteriores sao mantidas.
        } finally {
            try {
                entrada.close();
            } catch (IOException e) {
                // Nao faz nada.
            }
        }
    }
}

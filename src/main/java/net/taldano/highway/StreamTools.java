/*
 * Reads an InputStream to the end in 1024-byte chunks and decodes the bytes with the platform
 * default charset; on any exception it logs and returns null, and the finally block closes the
 * stream either way.
 */
package net.taldano.highway;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamTools {
	public static String streamToString(InputStream in){
       try {
           ByteArrayOutputStream out = new ByteArrayOutputStream();
           byte[] b = new byte[1024];
           int len = -1;
           while((len = in.read(b))!=-1){
               out.write(b, 0, len);
           }
           out.close();
           in.close();
           //这里编码可以自己指名utf-8,也可以猜,使中文不为乱码
           return new String(out.toByteArray());

       } catch (Exception e) {
           Log.e("edog", e.toString());
           return null;
       } finally {
           try {
               in.close();
           } catch (Exception e) {
               Log.e("edog", e.toString());
           }
       }

   }
}

/*
 * Reads a jar resource into memory in 1024-byte chunks and decodes it as UTF-8; a path without a
 * leading slash gets one.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Reads a resource of the jar as UTF-8 text; a missing one gives "". */
public final class TextLoader {
  public String read(String path) {
    if (!path.startsWith("/")) {
      path = "/" + path;
    }
    try {
      InputStream in = getClass().getResourceAsStream(path);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int n;
      while ((n = in.read(buffer)) != -1) {
        out.write(buffer, 0, n);
      }
      in.close();
      return new String(out.toByteArray(), "UTF-8");
    } catch (Exception ex) {
      System.out.println("read " + path + " error");
      return "";
    }
  }
}

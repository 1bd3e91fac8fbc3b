package internal;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a whole response body as text and remembers its length in UTF-8 bytes.
 */
public class JsonResponseReader {

    private final Reader reader;
    private int contentLength = 0;

    public JsonResponseReader(Reader reader) {
        this.reader = reader;
    }

    public String readAll() throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        int count;
        try {
            while ((count = reader.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
        } finally {
            reader.close();
        }
        String body = text.toString();
        contentLength = body.getBytes(StandardCharsets.UTF_8).length;
        return body;
    }

    public int getContentLength() {
        return contentLength;
    }
}

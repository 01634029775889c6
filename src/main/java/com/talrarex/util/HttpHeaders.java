package com.talrarex.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Nagłówki HTTP odpowiedzi z plikami.
 */
public class HttpHeaders {

    private HttpHeaders() {
    }

    /**
     * Wartość nagłówka Content-Disposition dla pliku o podanej nazwie (RFC 6266: nazwa ASCII i filename* w UTF-8).
     *
     * @param attachment true - plik do pobrania, false - do wyświetlenia w przeglądarce
     */
    public static String getContentDisposition(String fileName, boolean attachment) {
        String name = fileName != null ? fileName : "";
        String ascii = name.replaceAll("[^\\x20-\\x7E]", "_").replace("\"", "'").replace("\\", "_");
        String encoded;
        try {
            encoded = URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            encoded = ascii;
        }
        return (attachment ? "attachment" : "inline") + "; filename=\"" + ascii + "\"; filename*=UTF-8''" + encoded;
    }
}

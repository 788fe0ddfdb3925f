package com.sylavik.comunicapp;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Crides HTTP al servidor que retornen JSON.
 */
public class ServiceHandler {

    /**
     * Fa la crida (1 = GET, 2 = POST) i retorna el cos de la resposta, o null si falla.
     */
    public String makeServiceCall(String url, int method) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod(method == 1 ? "GET" : "POST");
            try (InputStream in = con.getInputStream()) {
                return new String(XMLParser.llegeix(in), StandardCharsets.UTF_8);
            } finally {
                con.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

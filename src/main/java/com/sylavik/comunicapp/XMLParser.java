package com.sylavik.comunicapp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Obté els llistats XML del servidor i en llegeix els valors.
 */
public class XMLParser {

    /**
     * Fa un GET a l'URL i retorna el cos llegit com a ISO-8859-1 (un caràcter per byte): els que
     * criden en refan els bytes i els tornen a descodificar. Si la crida falla retorna "".
     */
    public String getXmlFromUrl(String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = con.getInputStream()) {
                return new String(llegeix(in), StandardCharsets.ISO_8859_1);
            } finally {
                con.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    static byte[] llegeix(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Converteix el text XML en un document DOM; si no és XML vàlid, un document buit.
     */
    public Document getDomElement(String xml) {
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            try {
                return db.parse(new InputSource(new StringReader(xml)));
            } catch (Exception e) {
                e.printStackTrace();
                return db.newDocument();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Text del primer fill {@code tag} de l'element, o "" si no en té.
     */
    public String getValue(Element item, String tag) {
        NodeList n = item.getElementsByTagName(tag);
        Node node = n.item(0);
        return node == null ? "" : node.getTextContent();
    }
}

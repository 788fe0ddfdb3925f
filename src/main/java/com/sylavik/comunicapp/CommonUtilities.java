package com.sylavik.comunicapp;

/**
 * Constants common to other classes in the app.
 */
public final class CommonUtilities {

    /**
     * URL per obrir un comunicat.
     */
    static final String LLEGIT_URL = "https://www.school-server.example/app_comunicapp/llegit.php";
    /**
     * URL cap al formulari de resposta.
     */
    static final String RESPOSTA_URL = "https://www.school-server.example/app_comunicapp/resposta.php";
    /**
     * URL de nou registre.
     */
    static final String NOU_REGISTER = System.getProperty("comunicapp.server", "https://www.school-server.example") + "/app_comunicapp/nouregistre.php";
    /**
     * URL XML pel Menú Missatges/comunicats (xml_notificacions.php).
     */
    static final String XML_URL = System.getProperty("comunicapp.server", "https://www.school-server.example") + "/app_comunicapp/xml_notificacions.php";
    /**
     * URL XML pel Menú Enviats (xml_enviats.php).
     */
    static final String XML_ENVIATS = System.getProperty("comunicapp.server", "https://www.school-server.example") + "/app_comunicapp/xml_enviats.php";
    /**
     * URL XML pel Menú Agenda (xml_agenda.php).
     */
    static final String XML_AGENDA_URL = System.getProperty("comunicapp.server", "https://www.school-server.example") + "/app_comunicapp/xml_agenda.php";
    /**
     * URL del servidor de registre.
     */
    static final String SERVER_URL = System.getProperty("comunicapp.server", "https://www.school-server.example") + "/app_comunicapp/register.php";


    /**
     * Títol de les notificacions.
     */
    static final String TITOL_NOTIFICACIONS = "ComunicAPP Edu";






}

/*
 * Sends a form-encoded POST and returns the whole response body as text, turning any exception
 * into null.
 */
package com.pelvarex.soltaoleao.principal;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class Conexao {

    // POST dos parâmetros; devolve o corpo da resposta, ou null se falhar
    public static String postDados(String url, String parametros) {
        try {
            HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
            conexao.setRequestMethod("POST");
            conexao.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conexao.setDoOutput(true);
            OutputStream saida = conexao.getOutputStream();
            // Parameters go out unchanged, so callers must URL-encode them beforehand.
            saida.write(parametros.getBytes("UTF-8"));
            saida.close();
            // The \\A delimiter makes next() return the entire stream as one token; an empty body
            // throws NoSuchElementException, which also ends in null.
            return new Scanner(conexao.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            return null;
        }
    }
}

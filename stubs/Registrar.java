// Stand-in for the portal's app/registrar.php, which can't be had here: an HTTP server on 127.0.0.1
// that registers (keeps and prints) each report form POSTed by the app and answers Cadastro_Ok,
// or Cadastro_Recusado (registering nothing) without btnPressionado=true.
// By hand: java stubs/Registrar.java PORTA
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class Registrar {
    public final List<Map<String, String>> delitos = new Vector<>();
    public final HttpServer servidor;

    public Registrar(int porta) throws IOException {
        this.servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        this.servidor.createContext("/app/registrar.php", this::registrar);
        this.servidor.start();
    }

    private void registrar(HttpExchange troca) throws IOException {
        Map<String, String> campos = new TreeMap<>();
        for (String par : new String(troca.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] chaveValor = par.split("=", 2);
            campos.put(URLDecoder.decode(chaveValor[0], UTF_8),
                    chaveValor.length > 1 ? URLDecoder.decode(chaveValor[1], UTF_8) : "");
        }
        boolean registrado = "true".equals(campos.remove("btnPressionado"));
        if (registrado) {
            this.delitos.add(campos);
            System.out.println("Delito registrado: " + campos);
        }
        byte[] corpo = (registrado ? "Cadastro_Ok" : "Cadastro_Recusado").getBytes(UTF_8);
        troca.sendResponseHeaders(200, corpo.length);
        troca.getResponseBody().write(corpo);
        troca.close();
    }

    public static void main(String[] args) throws IOException {
        new Registrar(Integer.parseInt(args[0]));
    }
}

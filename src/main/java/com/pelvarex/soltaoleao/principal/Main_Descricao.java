/*
 * Shows a crime report's type, location and coordinates passed in by the caller, then sends them
 * with the user's description as a form POST. onCreate copies four Intent extras into fields and
 * text views. Each press of the send button rechecks connectivity, reads the views back into those
 * fields, builds the URL-encoded body in parametros and starts SolicitaDados. That background task
 * reads parametros when it runs and posts it through Conexao.postDados. The reply decides between
 * opening FinishActivity and showing an error dialog, and either way this activity finishes.
 */
package com.pelvarex.soltaoleao.principal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvarex.soltaoleao.R;
import com.google.android.gms.maps.GoogleMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Main_Descricao extends AppCompatActivity {
    private AlertDialog alerta;
    private Button btnEnviar;
    String descricao;
    private TextView edTLocalizacao;
    private TextView edTipoDelito;
    private EditText edtDescricao;
    String latitude;
    String localizacao;
    String longitude;
    private GoogleMap mMap;
    private NetworkInfo networkInfo;
    String tipoDelito;
    private TextView tvLatitude;
    private TextView tvLongitude;
    /**
     * Both are filled on each send press; parametros must be set before SolicitaDados runs,
     * because doInBackground reads the field rather than an argument.
     */
    String url = "";
    String parametros = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main__descricao);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Descrição do Delito");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.edTipoDelito = findViewById(R.id.edTipoDelito);
        this.edTLocalizacao = findViewById(R.id.edTLocalizacao);
        this.tvLatitude = findViewById(R.id.tvLatitude);
        this.tvLongitude = findViewById(R.id.tvLongitude);
        this.edtDescricao = findViewById(R.id.edtDescricacao);
        this.btnEnviar = findViewById(R.id.btnEnviar);
        // Extras missing from the Intent come back as null, and setText then shows empty text, so
        // the fields read back on send are empty strings rather than null.
        this.tipoDelito = getIntent().getStringExtra("chaveDelito");
        this.localizacao = getIntent().getStringExtra("chaveLocalizacao");
        this.latitude = getIntent().getStringExtra("chaveLatitude");
        this.longitude = getIntent().getStringExtra("chaveLongitude");
        this.edTipoDelito.setText(this.tipoDelito);
        this.edTLocalizacao.setText(this.localizacao);
        this.tvLatitude.setText(this.latitude);
        this.tvLongitude.setText(this.longitude);
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // This first value is only a start; the click handler overwrites it on every press, so the
        // send decision always uses the connection state at the time of the press.
        this.networkInfo = connMgr.getActiveNetworkInfo();
        this.btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main_Descricao.this.networkInfo = connMgr.getActiveNetworkInfo();
                if (Main_Descricao.this.networkInfo != null && Main_Descricao.this.networkInfo.isConnected()) {
                    // Hiding the button blocks a second submission while the request runs; it is
                    // never shown again, since both outcomes end by finishing the activity.
                    Main_Descricao.this.btnEnviar.setVisibility(View.GONE);
                    Toast.makeText(Main_Descricao.this.getApplicationContext(), "Aguarde um momento, cadastrando...", Toast.LENGTH_SHORT).show();
                    // Always true, so the body always starts with btnPressionado=true.
                    boolean btnPressionado = true;
                    Main_Descricao.this.tipoDelito = Main_Descricao.this.edTipoDelito.getText().toString();
                    Main_Descricao.this.localizacao = Main_Descricao.this.edTLocalizacao.getText().toString();
                    Main_Descricao.this.latitude = Main_Descricao.this.tvLatitude.getText().toString();
                    Main_Descricao.this.longitude = Main_Descricao.this.tvLongitude.getText().toString();
                    Main_Descricao.this.descricao = Main_Descricao.this.edtDescricao.getText().toString();
                    Main_Descricao.this.url = "http://portal.example/app/registrar.php";
                    // Each value is encoded before joining, so a description such as "a&b=c" is
                    // sent as "a%26b%3Dc" and cannot add a fake field; spaces become "+".
                    Main_Descricao.this.parametros = "btnPressionado=" + btnPressionado + "&tipoDelito=" + codificar(Main_Descricao.this.tipoDelito) + "&localizacao=" + codificar(Main_Descricao.this.localizacao) + "&latitude=" + codificar(Main_Descricao.this.latitude) + "&longitude=" + codificar(Main_Descricao.this.longitude) + "&descricao=" + codificar(Main_Descricao.this.descricao);
                    new SolicitaDados().execute(Main_Descricao.this.url);
                    return;
                }
                Toast.makeText(Main_Descricao.this.getApplicationContext(), "Não há Conexão", Toast.LENGTH_LONG).show();
            }
        });
    }

    // URL-encodes a form value so characters like '&' or '=' cannot break the request body
    private static String codificar(String valor) {
        try {
            // UTF-8 is always available on Java platforms, so the fallback that returns the raw
            // value should not be reached in practice.
            return URLEncoder.encode(valor, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return valor;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar's up arrow closes the screen, but the method returns true for every
        // item, so it consumes all menu selections.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    private class SolicitaDados extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // The body comes from the shared parametros field, which the click handler set just
            // before execute.
            return Conexao.postDados(urls[0], Main_Descricao.this.parametros);
        }

        @Override
        protected void onPostExecute(String resultado) {
            try {
                // Success is judged by a substring match, so any reply containing Cadastro_Ok
                // counts. A null reply throws here and lands in the catch, which shows the same
                // error dialog.
                if (!resultado.contains("Cadastro_Ok")) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Main_Descricao.this);
                    dialog.setTitle("Erro ao cadastrar");
                    dialog.setMessage("Ocorreu um erro ao enviar as informações, tente novamente mais tarde!");
                    // With cancelling off, the dialog closes only through OK, which also finishes
                    // the activity, so the user cannot stay and retry from this screen.
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog2, int id) {
                            Main_Descricao.this.finish();
                        }
                    });
                    Main_Descricao.this.alerta = dialog.create();
                    Main_Descricao.this.alerta.show();
                } else {
                    Toast.makeText(Main_Descricao.this.getApplicationContext(), "Informações enviadas com sucesso!", Toast.LENGTH_LONG).show();
                    // FinishActivity is started before this activity finishes, so pressing back
                    // from it does not return to the submitted form.
                    Intent envio_ok = new Intent(Main_Descricao.this, FinishActivity.class);
                    Main_Descricao.this.startActivity(envio_ok);
                    Main_Descricao.this.finish();
                }
            } catch (Exception e) {
                AlertDialog.Builder dialog2 = new AlertDialog.Builder(Main_Descricao.this);
                dialog2.setTitle("Erro ao cadastrar");
                dialog2.setMessage("Ocorreu um erro ao enviar as informações, tente novamente mais tarde!");
                dialog2.setCancelable(false);
                dialog2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog3, int id) {
                        Main_Descricao.this.finish();
                    }
                });
                Main_Descricao.this.alerta = dialog2.create();
                Main_Descricao.this.alerta.show();
            }
        }
    }
}

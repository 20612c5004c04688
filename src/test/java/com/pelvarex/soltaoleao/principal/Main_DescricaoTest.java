/*
 * Drives the description screen under Robolectric against the local Registrar HTTP server, reached
 * through JVM proxy properties set before each test and stopped after. Flow tests open the screen
 * with fixed crime extras, type a description, click send and drain the main looper, then check
 * toasts, button visibility, the alert, finishing state, what the server recorded and the next
 * activity.
 */
package com.pelvarex.soltaoleao.principal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.pelvarex.soltaoleao.Manifest;
import com.pelvarex.soltaoleao.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.Registrar;

@RunWith(RobolectricTestRunner.class)
public class Main_DescricaoTest {
    private Registrar registrar;

    @Before
    public void iniciarPortal() throws Exception {
        // Port 0 lets the OS choose a free port, read back below.
        this.registrar = new Registrar(0);
        // Runs any AsyncTask's background work inline on the calling thread, so the POST and its
        // completion happen during the click and idle in enviar.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // HttpURLConnection honours these properties, so plain-http requests for any host reach
        // the local server, which answers only /app/registrar.php.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + this.registrar.servidor.getAddress().getPort());
    }

    @After
    public void pararPortal() {
        this.registrar.servidor.stop(0);
    }

    private Main_Descricao abrir() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main_Descricao.class)
                .putExtra("chaveDelito", "Roubo").putExtra("chaveLocalizacao", "Rua A, 10")
                .putExtra("chaveLatitude", "-23.55").putExtra("chaveLongitude", "-46.63");
        // setup() takes the activity through create, start and resume so its views exist.
        return Robolectric.buildActivity(Main_Descricao.class, intent).setup().get();
    }

    private String texto(View tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private void enviar(Main_Descricao tela) {
        ((TextView) tela.findViewById(R.id.edtDescricacao)).setText("Levaram a bolsa & o celular = tudo");
        tela.findViewById(R.id.btnEnviar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void telaMostraOsDadosDoDelito() {
        View tela = abrir().getWindow().getDecorView();
        assertEquals("Roubo", texto(tela, R.id.edTipoDelito));
        assertEquals("Rua A, 10", texto(tela, R.id.edTLocalizacao));
        assertEquals("-23.55", texto(tela, R.id.tvLatitude));
        assertEquals("-46.63", texto(tela, R.id.tvLongitude));
        Toolbar toolbar = tela.findViewById(R.id.toolbar);
        assertEquals("Descrição do Delito", toolbar.getTitle());
        assertNotNull(toolbar.getNavigationIcon());
    }

    @Test
    public void enviarRegistraODelitoEAbreAConfirmacao() {
        Main_Descricao tela = abrir();
        enviar(tela);
        assertEquals(View.GONE, tela.findViewById(R.id.btnEnviar).getVisibility());
        assertTrue(ShadowToast.showedToast("Aguarde um momento, cadastrando..."));
        assertTrue(tela.isFinishing());
        // TreeMap keeps fields sorted by name, and the server drops btnPressionado and records
        // only when it was true, so this shows exactly these five fields arrived in one accepted
        // POST.
        assertEquals("[{descricao=Levaram a bolsa & o celular = tudo, latitude=-23.55, localizacao=Rua A, 10, "
                + "longitude=-46.63, tipoDelito=Roubo}]", this.registrar.delitos.toString());
        assertEquals("Informações enviadas com sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals(FinishActivity.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void portalInalcancavelMostraErroEOkFechaATela() {
        // With the server stopped the proxy connection is refused, which must lead to the error
        // alert.
        this.registrar.servidor.stop(0);
        Main_Descricao tela = abrir();
        enviar(tela);
        AlertDialog alerta = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Erro ao cadastrar", texto(alerta.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle));
        assertFalse(shadowOf(alerta).isCancelable());
        alerta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tela.isFinishing());
    }

    @Test
    public void semConexaoNadaEEnviado() {
        // No active network is the offline case: only a toast, and the send button stays visible.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity"))
                .setActiveNetworkInfo(null);
        Main_Descricao tela = abrir();
        enviar(tela);
        assertEquals("Não há Conexão", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.btnEnviar).getVisibility());
    }

    @Test
    public void setaParaCimaFechaATela() {
        Main_Descricao tela = abrir();
        shadowOf(tela).clickMenuItem(android.R.id.home);
        assertTrue(tela.isFinishing());
    }

    @Test
    public void confirmacaoAbreComSeuLayout() {
        FinishActivity tela = Robolectric.setupActivity(FinishActivity.class);
        // The cast expects the layout's root to be the message TextView itself.
        TextView mensagem = (TextView) shadowOf(tela).getContentView();
        assertEquals("Delito registrado. Obrigado pela colaboração!", mensagem.getText().toString());
    }

    @Test
    public void aplicativoDeclaraSuaPermissao() throws Exception {
        // getPermissionInfo throws NameNotFoundException when the permission is not declared, so a
        // missing declaration errors the test.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0));
    }
}

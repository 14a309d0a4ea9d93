/*
 * Lists today's records with ACTIVIDAD 'c' and SECUENCIA 'SD' that have no matching upload, and
 * lets the user act on each row by swiping. A right swipe opens the account's web page and a left
 * swipe opens a record preview. The check button walks through a list of accounts one at a time.
 * Each consultPlan task queries one account's debt and then starts the next task, updating the
 * dialog text as it goes. When the last account is done, the list is reloaded. The click handler
 * and consultPlan share ctas, cantCuentas, mensaje and btAbrirGpx, so a check must set them up
 * before the first task runs.
 */
package com.j122010.regisli0n.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.j122010.regisli0n.AdaptadorListarRegistros;
import com.j122010.regisli0n.BasedataGeneralSerializable;
import com.j122010.regisli0n.FuncionesBasicas;
import com.j122010.regisli0n.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ReconexionesFragment extends Fragment {

    View view;
    ListView contRegistros;
    private static final int SWIPE_DURATION = 250;
    private static final int MOVE_DURATION = 150;
    ArrayList<BasedataGeneralSerializable> ListObj;
    RelativeLayout instRelative;
    FuncionesBasicas fb;
    /**
     * Position in ctas of the account being queried; reset to 0 at the start of each check and
     * advanced by each consultPlan result.
     */
    Integer cantCuentas = 0;
    Button btComprobar;
    /**
     * Accounts to query in the current check, built by fb.GenerarListadoPlanAct when the button is
     * pressed.
     */
    ArrayList<String> ctas;
    TextView mensaje;
    AlertDialog alertDialog;
    LinearLayout btAbrirGpx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reconexiones, container, false);
        contRegistros = view.findViewById(R.id.listViewReconexiones);
        instRelative=view.findViewById(R.id.instruccionactivity);
        btComprobar=view.findViewById(R.id.btComprobar);
        fb=new FuncionesBasicas();
        btComprobar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AlertDialog.Builder Mb = new AlertDialog.Builder(getContext());
                final View v1 = getLayoutInflater().inflate(R.layout.view_consulta_plan, null);
                final TextView cantcuentas =v1.findViewById(R.id.sincarchivo);
                // consultPlan.onPostExecute updates these fields after each query.
                mensaje = v1.findViewById(R.id.sincdatos);
                btAbrirGpx = v1.findViewById(R.id.ContOKbutton);
                Button OKbutton = v1.findViewById(R.id.OKbutton);
                Mb.setView(v1);
                Mb.setCancelable(false);
                alertDialog = Mb.create();
                OKbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // Reloads the rows so they reflect any account changes made while the
                        // queries ran.
                        ActualizarDatosLis();
                    }
                });
                alertDialog.show();
                ctas = fb.GenerarListadoPlanAct(getContext(),cantcuentas, mensaje, btAbrirGpx);
                cantCuentas = 0;
                // Only the first query starts here; each consultPlan starts the next from
                // onPostExecute, so queries run one after another in list order, never in
                // parallel.
                if (ctas.size() > 0) {
                    new ReconexionesFragment.consultPlan().execute("" + ctas.get(0));
                    mensaje.setText("Consultando cuenta " + ctas.get(0) + " 1 de " + ctas.size() );
                } else {
                    mensaje.setText("No hay cuentas para revisar si están canceladas.");
                    btAbrirGpx.setVisibility(View.VISIBLE);
                }
            }
        });
        // Initial fill of the list when the view is created.
        ActualizarDatosLis();
        return view;
    }
    public void ActualizarDatosLis() {
        ListObj=new ArrayList<>();
        // Keeps rows dated today (fb.tiempoActual("f")) with activity 'c' and sequence 'SD'. The
        // correlated subquery uses the alias cta to count that account's 'r' rows for today with
        // ENLACE > 0, and keeps the row only when that count is 0.
        String sql="SELECT IDTRABAJO , CUENTA as cta,ACTIVIDAD ,FECHA ,FOTOS ,HORA , ENLACE , NOMBREUS , DIRECCIONUS , SECTOR , SECUENCIA , LATITUD , LONGITUD  FROM BasedataGeneral where ACTIVIDAD ='c' and secuencia='SD' and fecha='"+fb.tiempoActual("f") + "' and  (SELECT count(*) FROM BasedataGeneral where cuenta=cta and  enlace>0 and ACTIVIDAD ='r' and fecha ='"+fb.tiempoActual("f") + "')<1";
        ListObj = fb.GenerarListado(getContext(), ListObj,sql);
        AdaptadorListarRegistros miadaptador;
        // An empty result is marked by a first element whose ACTIVIDAD is "sinresultados"; that
        // row gets a listener that ignores every touch, and the instruction layout is hidden.
        if (ListObj.get(0).getACTIVIDAD().equals("sinresultados")) {
            miadaptador = new AdaptadorListarRegistros(getContext(), ListObj, mTouchListenerFalse);
            instRelative.setVisibility(View.GONE);
        } else {
            miadaptador = new AdaptadorListarRegistros(getContext(), ListObj, mTouchListener);
            instRelative.setVisibility(View.VISIBLE);
        }
        contRegistros.setAdapter(miadaptador);
    }
    /**
     * Shared by every row, so only one row can be swiped at a time; mItemPressed rejects a second
     * touch while one is active.
     */
    private boolean mSwiping = false;
    private boolean mItemPressed = false;
    HashMap<Long, Integer> mItemIdTopMap = new HashMap<>();
    /**
     * Index into ListObj for the row last touched; it is read from the row's idRegistro text on
     * every touch event and used by both swipe actions.
     */
    int num=0;
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        // Filled on first touch from the system's scaled touch slop, because a Context is needed
        // to read it.
        private int mSwipeSlop = -1;
                float mDownX;
        // Set once a swipe action has fired, so later MOVE events of the same gesture do not
        // repeat it; cleared on ACTION_DOWN.
        boolean swiped = false;

        @Override

        public boolean onTouch(final View v, MotionEvent event) {

            TextView idRegistro=v.findViewById(R.id.idRegistro);
            // The idRegistro text must parse as an int that is a valid position in ListObj.
            num=Integer.parseInt(idRegistro.getText().toString());
            if (mSwipeSlop < 0) {
                mSwipeSlop = ViewConfiguration.get(getContext()).
                        getScaledTouchSlop();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (mItemPressed) {
                        // Multi-item (No podemos permitirlo)
                        return false;
                    }
                    mItemPressed = true;
                    mDownX = event.getX();
                    swiped=false;
                    return true;
                }
                case MotionEvent.ACTION_CANCEL: {
                    v.setTranslationX(0);
                    mItemPressed = false;
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    // After a swipe the row slides back over 300 ms, and the flags and background
                    // are reset only when that animation ends; the method then falls through to
                    // return false.
                    if (mSwiping) {
                        v.animate().setDuration(300).translationX(0).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                mSwiping = false;
                                mItemPressed = false;
                                contRegistros.setEnabled(true);
                                v.setBackgroundResource(R.drawable.cornersnormalswipe);
                            }
                        });
                    } else {
                        // A tap without horizontal movement returns false so the row can handle it
                        // as a normal press.
                        mItemPressed = false;
                        contRegistros.setEnabled(true);
                        return false;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // The view's translation is added back because getX is relative to a view that
                    // is already shifted, so deltaX stays measured from the original finger
                    // position.
                    float x = event.getX() + v.getTranslationX();
                    float deltaX = x - mDownX;
                    float deltaXAbs = Math.abs(deltaX);
                    if (!mSwiping) {
                        // A swipe starts only once movement passes the slop; the list is then told
                        // not to intercept, so it does not scroll vertically mid-swipe.
                        if (deltaXAbs > mSwipeSlop) {
                            mSwiping = true;
                            contRegistros.requestDisallowInterceptTouchEvent(true);
                            v.setBackgroundResource(R.drawable.cornersitemswip);
                        }
                    }
                    if (mSwiping) {
                        if(!swiped) {
                            v.setTranslationX((x - mDownX));
                            // Threshold is one third of the row width: for a 900 px row, a drag
                            // past +300 opens the web page, past -300 opens the preview, and
                            // anything in between just moves the row.
                            if (deltaX > (v.getWidth() / 3)) {
                                mDownX = x;
                                swiped = true;
                                // The flags are cleared here, so the following ACTION_UP takes the
                                // non-swiping branch and the row stays shifted by a third of its
                                // width.
                                mSwiping = false;
                                mItemPressed = false;
                                v.animate().setDuration(300).translationX((v.getWidth() / 3));
                                // Deslizar a la derecha: muestra las planillas de la cuenta
                                AlertDialog.Builder Mb = new AlertDialog.Builder(getContext());
                                final View v1 = getLayoutInflater().inflate(R.layout.visualizador_planillas, null);
                                WebView myWebView = v1.findViewById(R.id.visualizador_planillas);
                                final WebSettings webSettings = myWebView.getSettings();
                                webSettings.setJavaScriptEnabled(true);
                                myWebView.setWebViewClient(new WebViewClient());
                                // JavaScript is enabled and a plain WebViewClient keeps navigation
                                // inside the dialog's WebView; the account comes from the row at
                                // index num.
                                myWebView.loadUrl("https://consultas.example/app_cortes/consulta_planillas.php?c=" + ListObj.get(num).getCUENTA());
                                Mb.setView(v1);
                                final AlertDialog d = Mb.create();
                                d.show();
                                return true;
                            } else if (deltaX < (v.getWidth() / 3) * -1) {
                                // Deslizar a la izquierda: vista previa del registro
                                String actAb = ListObj.get(num).getACTIVIDAD();
                                String Actividad = fb.obtenerActividadLabel(actAb);
                                String info = "";
                                // Name, address, sector and sequence are added only when the
                                // record has a non-empty SECTOR.
                                if (!ListObj.get(num).getSECTOR().isEmpty()) {
                                    info = "<br><b>NOMBRE: </b>" + ListObj.get(num).getNOMBREUS() + "<br>" +
                                            "<b>DIRECCIÓN: </b>" + ListObj.get(num).getDIRECCIONUS() + "<br>" +
                                            "<b>SECTOR: </b>" + ListObj.get(num).getSECTOR() + "<br>" +
                                            "<b>SECUENCIA: </b>" + ListObj.get(num).getSECUENCIA();
                                }
                                fb.vistaPrevia(getContext(), getLayoutInflater(),ListObj.get(num).getCUENTA(),
                                        ListObj.get(num).getLATITUD(), ListObj.get(num).getLONGITUD(), ListObj.get(num).getFECHA(),
                                        Actividad, ListObj.get(num).getFOTOS(), ListObj.get(num).getID(), ListObj.get(num).getHORA(),info);
                                // mSwiping stays true here, so the following ACTION_UP animates
                                // the row back to its place.
                                mDownX = x;
                                swiped = true;
                                return true;
                            } else {
                                return true;
                            }
                        }
                    }
                    return true;
                }
            }
            return false;
        }
    };
    /**
     * Given to the placeholder row so it never reacts to touches.
     */
    private View.OnTouchListener mTouchListenerFalse = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }
    };
    /**
     * Expects seven arguments: Context, int, URL, message, int id, the row View and the row's list
     * index. Only objects[1] is read but never used. The upload result becomes "ACTOK" or
     * "ACTFAIL" for onPostExecute.
     */
    public class registrarActividadServer extends AsyncTask<Object, String, String> {
        int numLista;
        View selecView;

        @Override
        protected String doInBackground(Object... objects) {

            Context cont = (Context) objects[0];
            int idRegistro = (int) objects[1];
            String urlAdd = (String) objects[2];
            String msgNot = (String) objects[3];
            int id = (int) objects[4];
            numLista = (int) objects[6];
            boolean exitoProceso = fb.subirCuentaServer(cont, urlAdd, msgNot, id);
            String resultado = "";
            try {
                // If this cast throws, the error is logged and an empty result is returned;
                // onPostExecute then matches neither marker and leaves the row untouched.
                selecView = (View) objects[5];
                if (exitoProceso) {
                    resultado = "ACTOK";
                } else {
                    resultado = "ACTFAIL";
                }
            } catch (Exception e) {
                Log.d("FB", e.getMessage());
            }
            return resultado;
        }

        @Override
        public void onPostExecute(String result) {
            if (result.equals("ACTOK")) {
                ImageView imgServer = selecView.findViewById(R.id.itemimageVaServer);
                imgServer.setImageResource(R.drawable.ok);
                imgServer.setTag("OK");
                // Updates only the in-memory record; the next ActualizarDatosLis rebuilds ListObj
                // from the database.
                ListObj.get(numLista).setENLACE("1234");
            } else if (result.equals("ACTFAIL")) {
                ImageView imgServer = selecView.findViewById(R.id.itemimageVaServer);
                imgServer.setImageResource(R.drawable.sync);
                imgServer.setTag("");
            }
        }
    }
    /**
     * Takes one account string, looks up its debt with fb.verDeuda in the background, and returns
     * "account;debt".
     */
    public class consultPlan extends AsyncTask<Object, String, String> {


        String cuenta;

        @Override
        protected String doInBackground(Object... objects) {

            cuenta = (String) objects[0];
            String deuda=fb.verDeuda(getContext(),cuenta);
            return cuenta + ";" + deuda;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try{
                String[] ctaDeuda = s.split(";");
                // An account whose debt is "SD" is passed to fb.cuentaSDchange. Any parsing error
                // is swallowed so the chain still moves on to the next account.
                if(ctaDeuda[1].equals("SD")){
                    fb.cuentaSDchange(getContext(),ctaDeuda[0]);
                }
            }catch(Exception e){

            }
            // With three accounts: after the first result cantCuentas is 1, the text reads "… 2 de
            // 3" and the second query starts; after the third it is 3, so the list is reloaded and
            // the final message and button are shown.
            cantCuentas++;
            if (cantCuentas < ctas.size()) {
                mensaje.setText("Consultando cuenta " + ctas.get(cantCuentas) + " " + (cantCuentas + 1) + " de " + ctas.size());
                new ReconexionesFragment.consultPlan().execute("" + ctas.get(cantCuentas));
            }else {
                ActualizarDatosLis();
                mensaje.setText("Todas las cuentas han sido consultadas.");
                btAbrirGpx.setVisibility(View.VISIBLE);

            }
        }
    }
}

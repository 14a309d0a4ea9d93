/*
 * Shows today's records from the local BasedataGeneral table, filtered by an account prefix,
 * together with a per-activity count summary, and lets each row be swiped. onCreateView builds the
 * summary and the list, and every edit of the account field reloads the list. A right swipe past a
 * third of the row width starts an upload through registrarActividadServer. A left swipe past a
 * third opens a preview. The row's server icon tag carries the upload state: "" means ready,
 * "enProceso" means running and "OK" means done. On success the background task sets the tag to
 * "OK", marks the record and recomputes the summary; on failure it resets the tag so a later swipe
 * can retry.
 */
package com.j122010.regisli0n.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.j122010.regisli0n.AdaptadorListarRegistros;
import com.j122010.regisli0n.BasedataGeneralSQLiteHelper;
import com.j122010.regisli0n.BasedataGeneralSerializable;
import com.j122010.regisli0n.FuncionesBasicas;
import com.j122010.regisli0n.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AvanceDiarioFragment extends Fragment {

    ListView contRegistros;
    TextView cuentaAvanceDiario, resumen;
    /**
     * Rebuilt by every ActualizarDatosLis call. The touch listener indexes it with the number in a
     * row's idRegistro text, so that number must be a position in the current list.
     */
    ArrayList<BasedataGeneralSerializable> ListObj;
    FuncionesBasicas fb;
    RelativeLayout instRelative;
    /**
     * Kept as a field because resumenAct takes its context from it and the Snackbars anchor to it.
     */
    View view;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_avance_diario, container, false);
        contRegistros = view.findViewById(R.id.listViewAvanceDiario);
        cuentaAvanceDiario = view.findViewById(R.id.cuentaAvanceDiario);
        resumen = view.findViewById(R.id.resumen);
        instRelative = view.findViewById(R.id.instruccionactivity);

        fb = new FuncionesBasicas();
        // fb must exist before this call and before ActualizarDatosLis, since both build their SQL
        // with fb.tiempoActual.
        resumenAct();

        // Recarga la lista
        cuentaAvanceDiario.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                ActualizarDatosLis();
            }
        });

        // With the field still empty the pattern is just '%', so the first load shows all of
        // today's records with any account.
        ActualizarDatosLis();
        return view;
    }


    /**
     * Fragment-level flags shared by all rows, so only one row can be pressed or swiped at a time.
     */
    private boolean mSwiping = false;
    private boolean mItemPressed = false;
    private static final int SWIPE_DURATION = 250;
    private static final int MOVE_DURATION = 150;

    HashMap<Long, Integer> mItemIdTopMap = new HashMap<>();
    /**
     * Given to the adapter when there are no results; it returns false so touches are never
     * consumed and no swipe starts.
     */
    private View.OnTouchListener mTouchListenerFalse = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };
        /**
         * One instance serves every row, so mDownX and swiped describe only the gesture in
         * progress.
         */
        private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        float mDownX;
        // Read lazily on the first touch because ViewConfiguration needs the fragment's context.
        private int mSwipeSlop = -1;
        boolean swiped = false;

        @Override
        public boolean onTouch(final View v, MotionEvent event) {

            TextView idReg = v.findViewById(R.id.idRegistro);
            ImageView imageVaServer = v.findViewById(R.id.itemimageVaServer);

            // Posición del registro en la lista
            final int num = Integer.parseInt(idReg.getText().toString());

            if (mSwipeSlop < 0) {
                mSwipeSlop = ViewConfiguration.get(getContext()).
                        getScaledTouchSlop();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // A touch on a second row while one is still pressed is ignored.
                    if (mItemPressed) {
                        // Multi-item swipes not handled
                        return false;
                    }
                    mItemPressed = true;
                    mDownX = event.getX();
                    swiped = false;
                    // Returning true on ACTION_DOWN is what makes the row receive the later MOVE
                    // and UP events.
                    return true;
                }

                case MotionEvent.ACTION_CANCEL: {
                    v.setTranslationX(0);
                    mItemPressed = false;
                    return true;
                }

                case MotionEvent.ACTION_UP: {
                    // If a swipe is still active, the row slides back to 0. The flags are cleared,
                    // the list is re-enabled and the background restored only when that animation
                    // ends.
                    if (mSwiping) {
                        v.animate()
                                .setDuration(300)
                                .translationX(0).withEndAction(new Runnable() {

                            @Override
                            public void run() {
                                mSwiping = false;
                                mItemPressed = false;
                                contRegistros.setEnabled(true);
                                v.setBackgroundResource(R.drawable.cornersnormalswipe);
                            }
                        });
                    } else {
                        // A plain tap returns false so the UP event goes on to the row's own
                        // handling.
                        mItemPressed = false;
                        contRegistros.setEnabled(true);
                        v.setBackgroundResource(R.drawable.cornersnormalswipe);
                        return false;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Event x is relative to the already moved view, so the translation is added
                    // back. With the row shifted 40 px and the finger at 100, x is 140.
                    float x = event.getX() + v.getTranslationX();
                    float deltaX = x - mDownX;
                    float deltaXAbs = Math.abs(deltaX);

                    if (!mSwiping) {
                        // Swiping starts once movement exceeds the touch slop. The list is told
                        // not to intercept, so it does not scroll during the swipe.
                        if (deltaXAbs > mSwipeSlop) {
                            mSwiping = true;
                            contRegistros.requestDisallowInterceptTouchEvent(true);
                            v.setBackgroundResource(R.drawable.cornersitemswip);
                        }
                    }
                    if (mSwiping) {
                        // Once swiped is set for this gesture the row stops following the finger,
                        // so each action fires at most once per gesture.
                        if (!swiped) {
                            v.setTranslationX(x - mDownX);

                            // The threshold is width/3 in integer division: for a 900 px row,
                            // deltaX must exceed 300.
                            if (deltaX > v.getWidth() / 3) {
                                mDownX = x;
                                swiped = true;
                                // Clearing mSwiping here sends the next UP event to the plain-tap
                                // branch, so the row stays shifted by a third of its width instead
                                // of sliding back.
                                mSwiping = false;
                                mItemPressed = false;

                                v.animate()
                                        .setDuration(300)
                                        .translationX((v.getWidth() / 3));

                                try {
                                    // The tag decides the action: "" starts an upload, "enProceso"
                                    // only warns, and "OK" only reports that the record is already
                                    // registered.
                                    if (imageVaServer.getTag().equals("")) {
                                        Animation animacion = AnimationUtils.loadAnimation(getContext(), R.anim.animsync);
                                        imageVaServer.startAnimation(animacion);
                                        imageVaServer.setImageResource(R.drawable.ok_wait);
                                        imageVaServer.setTag("enProceso");
                                        String sectorW;
                                        String selloW;
                                        try {
                                            // SECTOR may hold "sector___sello": "S4___17" gives
                                            // sector S4 and sello 17. Without "___" the array has
                                            // one element, so se[1] throws and the catch uses the
                                            // whole value with sello "0". Activity "n" always
                                            // sends sello "0".
                                            String[] se = ListObj.get(num).getSECTOR().split("___", -1);
                                            sectorW = se[0];
                                            selloW = se[1];
                                            if (ListObj.get(num).getACTIVIDAD().equals("n")) {
                                                selloW = "0";
                                            }
                                        } catch (Exception e) {
                                            sectorW = "" + ListObj.get(num).getSECTOR();
                                            selloW = "0";
                                        }

                                        // Query fragment built from the record. ubicacion joins
                                        // latitude and longitude with a comma.
                                        String urlAdd = "&cuenta=" + ListObj.get(num).getCUENTA() + "&fecha=" + ListObj.get(num).getFECHA() + "&hora=" + ListObj.get(num).getHORA() + "&tipo=" + ListObj.get(num).getACTIVIDAD() + "&ubicacion=" + ListObj.get(num).getLATITUD() + "," + ListObj.get(num).getLONGITUD() + "&sector=" + sectorW + "&sello=" + selloW + "&fot=" + ListObj.get(num).getFOTOS();
                                        String msgNot = "Cuenta " + ListObj.get(num).getCUENTA() + " en " + fb.obtenerActividadLabel(ListObj.get(num).getACTIVIDAD());
                                        // Argument order must match the casts in doInBackground:
                                        // context, int, url fragment, message, int id, row view,
                                        // the record itself.
                                        new registrarActividadServer().execute(getContext(), 1, urlAdd, msgNot, ListObj.get(num).getID(), v, ListObj.get(num));
                                    } else if (imageVaServer.getTag().equals("enProceso")) {

                                        // An upload for this row is already running, so the swipe
                                        // only shows a notice and vibrates.
                                        Snackbar.make(view, "Procesando la solicitud, espera un momento por favor...", Snackbar.LENGTH_LONG)
                                                .setAction("Action", null).show();

                                        // Vibra el dispositivo como aviso
                                        Vibrator vibrador = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                        vibrador.vibrate(500);

                                    } else if (imageVaServer.getTag().equals("OK")) {
                                        // Mensaje que indica que ya se cargó el elemento
                                        Animation animacion = AnimationUtils.loadAnimation(getContext(), R.anim.animok);
                                        imageVaServer.startAnimation(animacion);
                                        Snackbar.make(view, "No es necesario, ya se encuentra registrada.", Snackbar.LENGTH_LONG)
                                                .setAction("Action", null).show();

                                        Vibrator vibrador = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                        vibrador.vibrate(500);
                                    }

                                } catch (Exception e) {
                                }
                            } else if (deltaX < ((-1) * (v.getWidth() / 3))) {
                                //mostrar información del item
                                String actAb = ListObj.get(num).getACTIVIDAD();
                                String Actividad = fb.obtenerActividadLabel(actAb);

                                String infoAdd = "";
                                // Extra details are added as an HTML fragment only when the sector
                                // is not empty.
                                if (!ListObj.get(num).getSECTOR().isEmpty()) {
                                    infoAdd = "<br><b>NOMBRE: </b>" + ListObj.get(num).getNOMBREUS() + "<br><b>DIRECCIÓN: </b>" + ListObj.get(num).getDIRECCIONUS() + "<br><b>SECTOR: </b>" + ListObj.get(num).getSECTOR() + "<br><b>SECUENCIA: </b>" + ListObj.get(num).getSECUENCIA();
                                }
                                fb.vistaPrevia(getContext(), getLayoutInflater(), ListObj.get(num).getCUENTA(), ListObj.get(num).getLATITUD(), ListObj.get(num).getLONGITUD(), ListObj.get(num).getFECHA(), Actividad, ListObj.get(num).getFOTOS(), ListObj.get(num).getID(), ListObj.get(num).getHORA(), infoAdd);

                                // mSwiping stays true here, so on UP the row animates back to its
                                // place. mDownX and swiped are reset so the preview opens once per
                                // gesture.
                                mDownX = x;
                                swiped = true;
                                return true;
                            }
                        }

                    }
                    // Moves are consumed so the list does not act on them while a row is pressed.
                    return true;
                }
            }
            return false;
        }

    };


    /**
     * Reloads today's records whose CUENTA starts with the typed text, ordered by activity and
     * then enlace. Single quotes are doubled to stay inside the SQL literal: O'5 becomes O''5.
     */
    public void ActualizarDatosLis() {
        ListObj = new ArrayList<>();
        String sql = "SELECT * FROM BasedataGeneral where fecha=" + fb.tiempoActual("f") + " and  CUENTA like '" + cuentaAvanceDiario.getText().toString().replace("'", "''") + "%' order by actividad,enlace";
        ListObj = fb.GenerarListado(getContext(), ListObj, sql);
        AdaptadorListarRegistros miadaptador;
        // The result must have at least one element. A first element with activity "sinresultados"
        // marks an empty result, which gets the non-consuming listener and hides the instruction
        // panel.
        if(ListObj.get(0).getACTIVIDAD().equals("sinresultados")){
            miadaptador = new AdaptadorListarRegistros(getContext(), ListObj, mTouchListenerFalse);
            instRelative.setVisibility(View.GONE);
        }else{
            miadaptador = new AdaptadorListarRegistros(getContext(), ListObj, mTouchListener);
            instRelative.setVisibility(View.VISIBLE);
        }
        contRegistros.setAdapter(miadaptador);
    }


    /**
     * Counts today's rows with a non-empty enlace, grouped by activity, into an HTML summary such
     * as "<b>CORTES:</b> 3<br><b>NOTIFICACIONES:</b> 5".
     */
    public void resumenAct() {
        String resum = "";
        BasedataGeneralSQLiteHelper usdbh =
                new BasedataGeneralSQLiteHelper(view.getContext(), "ANDROID", null, 1);
        SQLiteDatabase db = usdbh.getWritableDatabase();
        // Counts the groups read; it decides where the <br> separators go and whether the
        // empty-day message is shown.
        int a = 0;
        Cursor c = db.rawQuery("SELECT actividad,COUNT(*) FROM BasedataGeneral where fecha=" + fb.tiempoActual("f") + " and enlace!='' GROUP BY actividad", null);
        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más registros
            do {
                if (a > 0) {
                    resum += "<br>";
                }
                a++;
                String act = c.getString(0);
                // Known activity codes map to bold labels; any other code is shown as stored.
                if (act.equals("c")) {
                    act = "<b>CORTES:</b>";
                } else if (act.equals("n")) {
                    act = "<b>NOTIFICACIONES:</b>";
                } else if (act.equals("cp")) {
                    act = "<b>CORTES AL POSTE:</b>";
                } else if (act.equals("rp")) {
                    act = "<b>RECONEXIONES AL POSTE:</b>";
                } else if (act.equals("r")) {
                    act = "<b>RECONEXIONES:</b>";
                } else if (act.equals("rtm")) {
                    act = "<b>RETIROS:</b>";
                } else if (act.equals("rim")) {
                    act = "<b>REINSTALACIONES:</b>";
                }
                resum += act + " " + c.getString(1);
            } while (c.moveToNext());
        }
        // Cursor and database are closed after each summary, since every call opens its own
        // helper.
        c.close();
        db.close();
        if (a > 0) {
            resumen.setText(Html.fromHtml(resum));
        } else {
            resumen.setText("No hay cuentas intervenidas hoy aún.");
        }
    }


    /**
     * doInBackground runs off the main thread and onPostExecute on it, so every view change is
     * made in onPostExecute.
     */
    public class registrarActividadServer extends AsyncTask<Object, String, String> {
        View selecView;
        BasedataGeneralSerializable registro;

        @Override
        protected String doInBackground(Object... objects) {
            Context cont = (Context) objects[0];
            int act = (int) objects[1];
            String urlAdd = (String) objects[2];
            String msgNot = (String) objects[3];
            int id = (int) objects[4];

            // The record is kept so onPostExecute updates it even if ListObj was reloaded meanwhile.
            registro = (BasedataGeneralSerializable) objects[6];

            // The upload call blocks this background thread and returns whether it succeeded.
            boolean exitoProceso = fb.subirCuentaServer(cont, urlAdd, msgNot, id);
            String resultado = "";

            try {
                // selecView is set inside the try; if a cast fails, the result stays "".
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
            // An empty result matches neither branch, so the icon keeps its current tag.
            if (result.equals("ACTOK")) {

                ImageView imgServer = selecView.findViewById(R.id.itemimageVaServer);
                imgServer.setImageResource(R.drawable.ok);  //permitir cambiar el ícono
                imgServer.setTag("OK"); //colocar que ya está registrada la cuenta y no puede volverse a insertar
                // Only the in-memory record is changed here; resumenAct then recounts from the
                // database.
                registro.setENLACE("1234");
                resumenAct();


            } else if (result.equals("ACTFAIL")) {
                ImageView imgServer = selecView.findViewById(R.id.itemimageVaServer);
                imgServer.setImageResource(R.drawable.sync);  //permitir cambiar el ícono
                // Resetting the tag to "" lets the next right swipe start the upload again.
                imgServer.setTag("");//permite volver a intentar el registro
            }
        }
    }


}

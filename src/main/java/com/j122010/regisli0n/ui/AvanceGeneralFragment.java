/*
 * Shows stored work records in a list, filtered either by an account prefix typed by the user or,
 * when that field is empty, by a date picked from a dialog. ActualizarDatosLis rebuilds the SQL
 * query and the list adapter; it runs when the view is created, after each date pick and after
 * every edit of the account field. Each row gets a swipe listener: dragging right past a third of
 * the row width uploads that record through an AsyncTask, and dragging left opens a preview. The
 * listener and the refresh share ListObj and the index field num, so row indexes are only valid
 * for the list built by the latest refresh.
 */
package com.j122010.regisli0n.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.j122010.regisli0n.AdaptadorListarRegistros;
import com.j122010.regisli0n.BasedataGeneralSerializable;
import com.j122010.regisli0n.DatePickerFragment;
import com.j122010.regisli0n.FuncionesBasicas;
import com.j122010.regisli0n.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AvanceGeneralFragment extends Fragment {

    View view;
    ListView contRegistros;
    EditText cuentaAvanceGeneral, fechaAvance;
    RelativeLayout instRelative;
    Button genReporte;
    FuncionesBasicas fb;
    /**
     * Records behind the current adapter, replaced on every refresh; swipe actions read the record
     * at index num from it.
     */
    ArrayList<BasedataGeneralSerializable> ListObj;
    /**
     * Fragment-wide gesture flags shared by every row's listener, so only one row can be pressed
     * or dragged at a time.
     */
    private boolean mSwiping = false;
    private boolean mItemPressed = false;
    HashMap<Long, Integer> mItemIdTopMap = new HashMap<Long, Integer>();

    private static final int SWIPE_DURATION = 250;
    private static final int MOVE_DURATION = 150;
    /**
     * Index into ListObj of the row touched last, taken from that row's idRegistro text on every
     * touch event.
     */
    int num = 0;

    /**
     * Pads to two digits for the dd/MM/yyyy text, e.g. 7 becomes "07" and 12 stays "12".
     */
    private String twoDigits(int n) {
        return (n<=9) ? ("0"+n) : String.valueOf(n);
    }

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_avance_general, container, false);
        contRegistros = view.findViewById(R.id.listViewAvanceGeneral);
        cuentaAvanceGeneral = view.findViewById(R.id.cuentaAvanceGeneral);
        fechaAvance = view.findViewById(R.id.fechaActividades);
        instRelative = view.findViewById(R.id.instruccionactivity);
        genReporte = view.findViewById(R.id.genReporte);
        fb = new FuncionesBasicas();
        // transformText expects this field in day/month/year form separated by slashes.
        fechaAvance.setText(fb.tiempoActual("fAvance"));
        fechaAvance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // +1 because January is zero
                        final String selectedDate = twoDigits(dayOfMonth) + "/" + twoDigits(monthOfYear+1) + "/" + year;

                        fechaAvance.setText(selectedDate);
                        // Reloading here only changes the rows when the account field is empty,
                        // because a typed account takes precedence over the date.
                        ActualizarDatosLis();
                    }
                });

                newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            }
        });
        genReporte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report gets the compact year-month-day form of the shown date.
                fb.generarReporte(getContext(),transformText(fechaAvance.getText().toString()));
            }
        });

        /**
         * Recargar el listado cada vez que cambia la cuenta buscada
         */
        cuentaAvanceGeneral.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }


            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke reruns the query, so the list follows the prefix as it is typed.
                ActualizarDatosLis();
            }
        });


        ActualizarDatosLis();
        return view;
    }

    /**
     * Reorders a "dd/MM/yyyy" string into "yyyyMMdd" by splitting on slashes. Input with fewer
     * than three parts throws inside the try and yields an empty string; any parts after the third
     * are ignored.
     */
    public String transformText(String fecha){
        String fechaA = "";
        try {
            final String[] partes = fecha.split("/");
            fechaA = partes[2] + partes[1] + partes[0];
        }catch (Exception e){

        }


        return fechaA;
    }

    public void ActualizarDatosLis() {
        ListObj = new ArrayList<>();
        String sql;

        // With an account typed, rows match it as a prefix, newest IDTRABAJO first, capped at 300;
        // otherwise rows must match the converted date exactly. Single quotes are doubled so typed
        // text stays inside the SQL literal.
        if(!cuentaAvanceGeneral.getText().toString().equals("")) {
            sql = "SELECT * FROM BasedataGeneral where CUENTA like '" + cuentaAvanceGeneral.getText().toString().replace("'", "''") + "%' order by IDTRABAJO DESC limit 300";
        }else{
            sql = "SELECT * FROM BasedataGeneral where FECHA ='" + transformText(fechaAvance.getText().toString()).replace("'", "''") + "' ";
        }

        ListObj = fb.GenerarListado(getContext(), ListObj, sql);
        final AdaptadorListarRegistros miadaptador;
        // get(0) needs at least one element; a first record whose ACTIVIDAD is "sinresultados"
        // marks an empty result, so those rows get the listener that ignores touches and the
        // instruction panel is hidden.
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
     * Swipe handling for result rows. mDownX is where the current drag is measured from,
     * mSwipeSlop is filled on first use, and swiped stops a second action within one gesture.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        float mDownX;
        private int mSwipeSlop = -1;
        boolean swiped = false;

        @Override
        public boolean onTouch(final View v, MotionEvent event) {

            final TextView idRegistro = v.findViewById(R.id.idRegistro);
            ImageView imageVaServer = v.findViewById(R.id.itemimageVaServer);
            // The row's idRegistro text is used as the index into ListObj; the record there is
            // handed to the upload task. Non-numeric text throws here.
            num = Integer.parseInt(idRegistro.getText().toString());

            // The system touch slop is looked up once and reused for every later event.
            if (mSwipeSlop < 0) {
                mSwipeSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Returning false refuses a second row while another is still pressed; the
                    // flag is cleared on cancel, on a plain tap's ACTION_UP, at the end of the
                    // return animation, or after a right swipe.
                    if (mItemPressed) {
                        // Multi-item swipes not handled
                        return false;
                    }
                    mItemPressed = true;
                    mDownX = event.getX();
                    swiped = false;
                    // Consuming ACTION_DOWN is what makes the row receive the following move and
                    // up events.
                    return true;
                }
                case MotionEvent.ACTION_CANCEL: {
                    v.setTranslationX(0);
                    mItemPressed = false;
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    // After a drag the row slides back and the flags are cleared only when that
                    // animation ends; the break then returns false. A plain tap returns false
                    // right away so the list can treat it as a click.
                    if (mSwiping) {
                        v.animate()
                                .setDuration(300)
                                .translationX(0)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSwiping = false;
                                        mItemPressed = false;
                                        contRegistros.setEnabled(true);
                                        v.setBackgroundResource(R.drawable.cornersnormalswipe);
                                    }
                                });
                        break;
                    } else {
                        mItemPressed = false;
                        contRegistros.setEnabled(true);
                        return false;
                    }
                }
                case MotionEvent.ACTION_MOVE: {
                    // Adding the current translation keeps x in the parent's frame while the row
                    // moves: a row shifted 40 px touched at local 60 gives x = 100, so with mDownX
                    // 20 the drag is 80 px.
                    float x = event.getX() + v.getTranslationX();
                    float deltaX = x - mDownX;
                    float deltaXAbs = Math.abs(deltaX);
                    if (!mSwiping) {
                        // A drag counts as a swipe only once its horizontal travel exceeds the
                        // touch slop; from then on the list may not steal the gesture for
                        // scrolling.
                        if (deltaXAbs > mSwipeSlop) {
                            mSwiping = true;

                            /**
                             * No permite que la lista intercepte el swipe
                             * */
                            contRegistros.requestDisallowInterceptTouchEvent(true);
                            v.setBackgroundResource(R.drawable.cornersitemswip);
                        }
                    }
                    // Once an action has fired, later moves in the same gesture do nothing until
                    // the next ACTION_DOWN resets swiped.
                    if (mSwiping && !swiped) {
                        v.setTranslationX((x - mDownX));

                        // The threshold uses integer division: a 900 px row fires right past +300
                        // px and left below -300 px.
                        if (deltaX > v.getWidth() / 3) {
                            // Swipe right action
                            mDownX = x;
                            swiped = true;
                            mSwiping = false;
                            mItemPressed = false;

                            v.animate()
                                    .setDuration(300)
                                    .translationX(v.getWidth()/3);

                            // The icon tag tracks upload state: "" means not sent, "enProceso"
                            // means a task is running, "OK" means done; the task's result moves it
                            // on or back.
                            if (imageVaServer.getTag().equals("")) {
                                final Animation animacion = AnimationUtils.loadAnimation(getContext(), R.anim.animsync);
                                imageVaServer.startAnimation(animacion);
                                imageVaServer.setImageResource(R.drawable.ok_wait);
                                imageVaServer.setTag("enProceso");

                                String sectorW = "";
                                String selloW = "";

                                try {
                                    // SECTOR may carry sector and seal joined by "___": "A___B"
                                    // gives "A" and "B". Without the separator se[1] throws and
                                    // the catch sends the whole value with seal "0"; ACTIVIDAD "n"
                                    // also forces seal "0".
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


                                // Query-string suffix for the upload; the location is sent as
                                // "latitude,longitude".
                                String urlAdd = "&cuenta=" + ListObj.get(num).getCUENTA() + "&fecha=" + ListObj.get(num).getFECHA() + "&hora=" + ListObj.get(num).getHORA() + "&tipo=" + ListObj.get(num).getACTIVIDAD() + "&ubicacion=" + ListObj.get(num).getLATITUD() + "," + ListObj.get(num).getLONGITUD() + "&sector=" + sectorW + "&sello=" + selloW + "&fot=" + ListObj.get(num).getFOTOS();
                                String msgNot = "Cuenta " + ListObj.get(num).getCUENTA() + " en " + fb.obtenerActividadLabel(ListObj.get(num).getACTIVIDAD());

                                // Arguments are positional and must match the casts in
                                // doInBackground: Context, int, url, message, int id, row View,
                                // the record itself. getID must box to Integer.
                                new AvanceGeneralFragment.registrarActividadServer().execute(getContext(), 1, urlAdd, msgNot, ListObj.get(num).getID(), v, ListObj.get(num));
                            } else if (imageVaServer.getTag().equals("enProceso")) {
                                // A repeat swipe during an upload only warns and vibrates for 500
                                // ms.
                                Snackbar.make(view, "Procesando la solicitud, espera un momento por favor...", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(500);
                            } else if (imageVaServer.getTag().equals("OK")) {

                                // Already uploaded records are not sent again.
                                final Animation animacion = AnimationUtils.loadAnimation(getContext(), R.anim.animok);
                                imageVaServer.startAnimation(animacion);

                                Snackbar.make(view, "No es necesario, ya se encuentra registrada.", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                vibrator.vibrate(500);

                            }

                        } else if (deltaX < (v.getWidth() / 3) * -1) {
                            // Swipe left action
                            String actAb = ListObj.get(num).getACTIVIDAD();

                            String Actividad = fb.obtenerActividadLabel(actAb);

                            String infoAdd = "";

                            // Name, address, sector and sequence are added to the preview only
                            // when SECTOR is not empty.
                            if(!ListObj.get(num).getSECTOR().isEmpty()){
                                infoAdd = "<br><b>NOMBRE: </b>" + ListObj.get(num).getNOMBREUS() +"<br><b>DIRECCI\u00d3N: </b>"+ ListObj.get(num).getDIRECCIONUS() + "<br><b>SECTOR: </b>"+ ListObj.get(num).getSECTOR() + "<br><b>SECUENCIA: </b>"+ ListObj.get(num).getSECUENCIA()   ;
                            }

                            fb.vistaPrevia(getContext(), getLayoutInflater(), ListObj.get(num).getCUENTA(), ListObj.get(num).getLATITUD(), ListObj.get(num).getLONGITUD(), ListObj.get(num).getFECHA(), Actividad, ListObj.get(num).getFOTOS(), ListObj.get(num).getID(), ListObj.get(num).getHORA(), infoAdd);

                            // Unlike the right swipe, mSwiping stays true here, so the next
                            // ACTION_UP slides the row back and re-enables the list.
                            mDownX = x;
                            swiped = true;


                        }
                    }
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Never consumes events, so rows of an empty result keep the list's default handling.
     */
    private View.OnTouchListener mTouchListenerFalse = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    };

    /**
     * Uploads one record off the main thread and updates that row's icon afterwards; the row view
     * and the record are kept in fields so onPostExecute can reach them.
     */
    public class registrarActividadServer extends AsyncTask<Object, String, String> {

        View selecView;
        BasedataGeneralSerializable registro;

        @Override
        protected String doInBackground(Object... params) {
            String resultado;

                Context cont = (Context) (params[0]);
                int numCuenta = (int) (params[1]);
                String urlAdd = (String) (params[2]);
                String msgNot = (String) (params[3]);

                int id = (int) (params[4]);

                registro = (BasedataGeneralSerializable) (params[6]);

                // The boolean from the upload call becomes "ACTOK" or "ACTFAIL" for onPostExecute.
                boolean exitoProceso = fb.subirCuentaServer(cont, urlAdd, msgNot, id);

                try {

                selecView = (View) (params[5]);

                    if (exitoProceso) {
                        resultado = "ACTOK";
                    } else {
                        resultado = "ACTFAIL";

                    }
                } catch (Exception e) {
                    // An exception here leaves the result empty, so onPostExecute changes nothing
                    // and the icon keeps the "enProceso" tag.
                    Log.d("FB", e.getMessage());
                    resultado = "";
                }


            return resultado;
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the main thread, so changing the row's views here is allowed.
            if (result.equals("ACTOK")) {

                ImageView imgServer = selecView.findViewById(R.id.itemimageVaServer);

                imgServer.setImageResource(R.drawable.ok);
                imgServer.setTag("OK");
                // Success also marks the in-memory record through its ENLACE field.
                registro.setENLACE("1234");
            } else if (result.equals("ACTFAIL")) {
                ImageView imgServer = selecView.findViewById(R.id.itemimageVaServer);

                imgServer.setImageResource(R.drawable.sync);
                // Clearing the tag lets a later right swipe try the upload again.
                imgServer.setTag("");
            }
        }
    }

}

/*
 * Runs the entry screen, which lets an administrator log in and lets a device ask for and receive
 * a remote license through Firebase Realtime Database. onCreate first loads the worker record into
 * trab from local SQL and reads the device's ANDROID_ID, because both are used to build the
 * database paths. It then attaches two listeners: one on this device's request under
 * Licencias-remotas, and one on the worker's id node, whose estado drives
 * changeEstadoDatabaseLicencia. The listeners and showBottomSheetDialog share the request flow
 * through trab, the request node and the nameLicRem2 preference, which holds the requester's name
 * while a request is waiting.
 */
package com.j122010.regisli0n;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Login extends AppCompatActivity {

    /**
     * Username and password fields, read only when the login button is pressed.
     */
    EditText us,ps;
    FuncionesBasicas fb;
    /**
     * Preferences private to this activity; the nameLicRem2 key holds the name sent with a remote
     * license request, and an empty value means no request is waiting.
     */
    SharedPreferences sharedJ122010;
    SharedPreferences.Editor sharedEditor;

    FirebaseDatabase database;
    /**
     * Licencias-remotas node; each child is keyed by a device ANDROID_ID and holds id, modelo and
     * nombre values.
     */
    DatabaseReference baseSolicitud;

    String m_androidId;

    BottomSheetDialog bottomSheetDialog;

    /**
     * Worker record from local SQL: index 0 is the id used in node names and in the request, and
     * index 1 is passed with it to changeEstadoDatabaseLicencia.
     */
    String[] trab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces the light theme whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_login);

        // Firebase must be initialized before FirebaseDatabase.getInstance is called below.
        FirebaseApp.initializeApp(this);

        fb = new FuncionesBasicas();
        sharedJ122010 = getPreferences(Context.MODE_PRIVATE);
        sharedEditor = sharedJ122010.edit();

        m_androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Must run before the references below, because the worker node path is built from
        // trab[0].
        trab = fb.consIdTrabajadorSQL(this);

        database = FirebaseDatabase.getInstance();

        // acceso para actividad
        Log.d("TRAB ID","TRABAJADOR ID" + trab[0]);
        // For example, trab[0] equal to 25 gives the node id25, whose estado child is watched
        // further down.
        DatabaseReference myRef = database.getReference("id"+ trab[0]);

        baseSolicitud = database.getReference("Licencias-remotas");
        DatabaseReference questionInfo = baseSolicitud.child(m_androidId);
        // Fires once with the current value when attached, and again on every change to this
        // device's request.
        questionInfo.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Este método se ejecutará cada vez que haya un cambio en la información.
                // Aquí puedes leer los datos comparando con el id del trabajador.
                try {
                    // If the request node or its id child does not exist, getValue returns null
                    // and toString throws, so the catch clears the saved name and the request form
                    // is offered again.
                    String ID = snapshot.child("id").getValue().toString();
                    // Reacts only to an id that the database side has changed: 1 is skipped, an id
                    // equal to the worker's own is not new, and a value with -OK was already
                    // confirmed. For example, with trab[0] equal to 7, a stored id of 12 passes
                    // and opens the confirmation panel, while 12-OK, written once that panel is
                    // shown, does not open it a second time.
                    if (!ID.equals("1") && !trab[0].equals(ID) && !ID.contains("-OK")){
                        fb.changeEstadoDatabaseLicencia(getApplicationContext(),""+ID+"","","OK");
                        // Reloaded after the status change so that the -OK value written by
                        // showBottomSheetDialog uses the current local record.
                        trab = fb.consIdTrabajadorSQL(Login.this);
                        showBottomSheetDialog("OK");
                        // Clearing the name keeps the dialog from treating the request as still
                        // waiting.
                        sharedJ122010.edit().putString("nameLicRem2","").commit();
                    }
                }catch (Exception e){
                    sharedJ122010.edit().putString("nameLicRem2","").commit();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Este método se ejecutará si la operación de lectura es cancelada.
            }
        });
        TextView ocontra = findViewById(R.id.ocontra);
        TextView licRemota = findViewById(R.id.licRemota);
        // Shows a notice and opens a prefilled chat link to support through ACTION_VIEW.
        ocontra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),"Contacta al administrador para que te facilite el acceso.",Toast.LENGTH_SHORT).show();
                // enviar mensaje al administrador directamente
                Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/15550100000?text=Hola%20Soporte,%20he%20instalado%20tu%20aplicación,%20necesito%20acceso."));
                startActivity(link);
            }
        });
        // Passing an empty state opens either the request form or the waiting panel, depending on
        // nameLicRem2.
        licRemota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mostrar licencia remota
                showBottomSheetDialog("");
            }
        });

        myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Este método se ejecutará cada vez que haya un cambio en la información.
                String estado = dataSnapshot.child("estado").getValue().toString();
                // Any estado other than ACTIVO marks the license FAIL and runs the offline check.
                if (estado.equals("ACTIVO")){
                    fb.changeEstadoDatabaseLicencia(Login.this,trab[0],trab[1],"OK");
                    Log.d("licencia", "ACTIVO.");
                }else{
                    fb.changeEstadoDatabaseLicencia(Login.this,trab[0],trab[1],"FAIL");
                    fb.comprobarLicenciaOffline(Login.this);
                    Log.d("licencia", "INACTIVO.");
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Este método se ejecutará si la lectura es cancelada o si ocurre un error.
                Log.d("licencia", "SIN CONEXION");
            }
        });

        Button ing = findViewById(R.id.btingresar);
        us = findViewById(R.id.userLog);
        ps = findViewById(R.id.passLog);

        ing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty; spaces alone count as content.
                if (!us.getText().toString().equals("") && !ps.getText().toString().equals("")){
                    // loginAdmin decides the result; on success this activity is finished so Back
                    // does not return to the login screen.
                    if (fb.loginAdmin(Login.this,us.getText().toString(),ps.getText().toString())){
                        Toast.makeText(Login.this, "Bienvenido administrador.", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(Login.this, Administrador.class);
                        startActivity(i);
                        finish();
                    }else{
                        Toast.makeText(Login.this, "Contraseña incorrecta", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(Login.this, "Datos vacíos", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }
    /**
     * Builds a new dialog on every call and shows one of three panels. lr1, the request form,
     * appears when no name is saved and est is not OK; lr3, the confirmation, appears when est is
     * OK; lr2, the waiting notice, appears in every other case.
     */
    private void showBottomSheetDialog(String est) {
        // Inicializar el BottomSheetDialog
        bottomSheetDialog = new BottomSheetDialog(this);

        // Inflar el diseño personalizado (layout)
        bottomSheetDialog.setContentView(R.layout.licencia_remota);

        LinearLayout lr1 = bottomSheetDialog.findViewById(R.id.lr1);
        LinearLayout lr2 = bottomSheetDialog.findViewById(R.id.lr2);
        LinearLayout lr3 = bottomSheetDialog.findViewById(R.id.lr3);
        TextInputEditText nameApellido = bottomSheetDialog.findViewById(R.id.nameApellido);

        TextView licRemotaSig = bottomSheetDialog.findViewById(R.id.licRemotaSig);
        TextView licRemotaok = bottomSheetDialog.findViewById(R.id.licRemotaok);

        if (sharedJ122010.getString("nameLicRem2","").equals("") && !est.equals("OK")){
            lr1.setVisibility(View.VISIBLE);
            licRemotaSig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Obtiene el texto ingresado en el EditText
                    String datosuser = nameApellido.getText().toString();

                    // An empty name is rejected with a notice and nothing is written.
                    if (!datosuser.equals("")){
                        // Each write starts from the completion callback of the one before, so id,
                        // modelo and nombre are stored in that order before the notice is sent;
                        // the failure notice is attached only to the id write.
                        baseSolicitud.child(m_androidId).child("id").setValue(trab[0]).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                baseSolicitud.child(m_androidId).child("modelo").setValue(""+ Build.MANUFACTURER+" "+Build.MODEL).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        baseSolicitud.child(m_androidId).child("nombre").setValue(""+datosuser).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // Only spaces are encoded; for example, name Ana
                                                // Ruiz, device Acme X1 and id abc give
                                                // sol=Ana%20Ruiz&disp=Acme%20X1&ident=abc.
                                                String gets = "sol=" + datosuser + "&disp=" + Build.MANUFACTURER + " " + Build.MODEL + "&ident="+m_androidId;
                                                fb.sendCorreo(getApplicationContext(),gets.replaceAll(" ","%20"));
                                                // With a name saved, later calls to this dialog open
                                                // the waiting panel instead of the form.
                                                sharedJ122010.edit().putString("nameLicRem2",""+datosuser).commit();
                                                lr1.setVisibility(View.GONE);
                                                lr2.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                });
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(getApplicationContext(), "No se ha podido contactar al servidor, error de conexión.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else{
                        Toast.makeText(getApplicationContext(),"Digite su nombre y su apellido por favor.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else{
            if (est.equals("OK")){
                lr3.setVisibility(View.VISIBLE);
                // The confirmation cannot be dismissed, so the continue button is the only way on.
                bottomSheetDialog.setCancelable(false);

                // Appending -OK marks the request as handled, which the request listener then
                // ignores.
                baseSolicitud.child(m_androidId).child("id").setValue(trab[0]+"-OK");

                licRemotaok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the main screen and finishes this one so Back does not return
                        // here.
                        Intent intent = new Intent(Login.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }else{
                // A request is already waiting, so only the waiting notice is shown.
                lr2.setVisibility(View.VISIBLE);
            }
        }
        // Mostrar el BottomSheetDialog
        bottomSheetDialog.show();
    }
}

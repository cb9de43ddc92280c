/*
 * Settings screen whose controls read and write the "MyPref" preferences directly: search radius
 * in km, which genders to show at a place, and a day or night theme, each saved as soon as it
 * changes. Logging out clears all preferences and returns to PrincipalActivity with the EXIT
 * extra. Deleting the account sends the stored user's Facebook id in a PUT request through
 * ExecutaApagaUsuarioTask. On success it clears the preferences and returns to PrincipalActivity
 * in the same way.
 */
package br.com.evnotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.evnotix.entidade.Usuario;
import br.com.evnotix.http.HttpUtils;

import com.google.gson.Gson;

import java.net.URISyntaxException;

public class ConfiguracaoActivity extends GeralActivity {

    /**
     * Smallest radius in km, used both as the default when none is saved and as the floor when the
     * bar moves below it.
     */
    private static final int SEEK_BAR_MIN = 1;

    private SharedPreferences sharedPreferences;
    private SeekBar seekBar;
    private RadioGroup radioGroup;
    private int seekBarProgress;
    /**
     * Activity handed to HttpUtils by the delete task.
     */
    private Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracao);
        context = this;
        restoreActionBar();
        sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        // recupera o componente na tela para alterar o valor do raio de
        // distancia
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // seta a distancia anteriormente salva.
        seekBarProgress = sharedPreferences.getInt("raio", SEEK_BAR_MIN);
        TextView km = (TextView) findViewById(R.id.kmRaio);
        km.setText(seekBarProgress + " KM");
        // Progress is restored before the listener is attached, so restoring the saved value does
        // not write the preference again.
        seekBar.setProgress(seekBarProgress);

        // define o evento para atualizar o raio de distancia
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // Values below SEEK_BAR_MIN are raised to it; for example, dragging to 0 stores
                // and shows "1 KM".
                if (progresValue >= SEEK_BAR_MIN) {
                    seekBar.setProgress(progresValue);
                } else {
                    progresValue = SEEK_BAR_MIN;
                    seekBar.setProgress(progresValue);
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("raio", progresValue);
                // Every change, including each step of a drag, is written synchronously with
                // commit.
                editor.commit();
                TextView km = (TextView) findViewById(R.id.kmRaio);
                km.setText(progresValue + " KM");
            }
        });

        // seleciona o genero das pessoas a serem mostradas no local
        String checked = sharedPreferences.getString("opt_mostrar_no_local",
                "MF");
        // Saved values are compared ignoring case, and any value other than MF or M checks F; the
        // group listener is attached only afterwards, so this restore is not saved back.
        if ("MF".equalsIgnoreCase(checked)) {
            ((RadioButton) findViewById(R.id.MF)).setChecked(true);
        } else if ("M".equalsIgnoreCase(checked)) {
            ((RadioButton) findViewById(R.id.M)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.F)).setChecked(true);
        }
        radioGroup = (RadioGroup) findViewById(R.id.radiomostrarpessoas);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup grupo, int checkedId) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Log.i("Log", String.valueOf(checkedId));
                String id;
                // Any checked id other than M or F, including MF, is stored as "MF".
                if (checkedId == R.id.M) {
                    id = "M";
                } else if (checkedId == R.id.F) {
                    id = "F";
                } else {
                    id = "MF";
                }
                editor.putString("opt_mostrar_no_local", id);
                editor.commit();
            }
        });

        // qual o tema a ser utilizado dia ou noite .
        String temaChecked = sharedPreferences.getString("opt_tema", "dia");

        // A saved value that is neither dia nor noite leaves the theme buttons as the layout
        // defines them.
        if ("dia".equalsIgnoreCase(temaChecked)) {
            ((RadioButton) findViewById(R.id.dia)).setChecked(true);
        } else if ("noite".equalsIgnoreCase(temaChecked)) {
            ((RadioButton) findViewById(R.id.noite)).setChecked(true);
        }

        // radioGroup is reassigned to the theme group; the gender group keeps the listener already
        // set on it.
        radioGroup = (RadioGroup) findViewById(R.id.radiotema);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup grupo, int checkedId) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Any selection other than dia is stored as "noite".
                if (checkedId == R.id.dia) {
                    editor.putString("opt_tema", "dia");
                } else {
                    editor.putString("opt_tema", "noite");
                }
                editor.commit();

            }
        });

        TextView logout = (TextView) findViewById(R.id.efetua_logout);

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // jsonUsuario is set to null first, then the whole file is cleared, so radius,
                // gender and theme also return to their defaults.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("jsonUsuario", null);
                editor.commit();
                editor.clear();
                editor.commit();
                try {
                    Intent i = new Intent(getApplicationContext(),
                            PrincipalActivity.class);
                    // CLEAR_TOP removes any activities above an existing PrincipalActivity in the
                    // task; the EXIT extra is read by that activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("EXIT", true);
                    startActivity(i);
                    finish();
                } catch (Throwable t) {
                    t.printStackTrace();
                }

            }
        });

        TextView delete = (TextView) findViewById(R.id.apaga_usuario);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExecutaApagaUsuarioTask task = new ExecutaApagaUsuarioTask();

                // The stored user JSON is decoded at click time to get the Facebook id sent to the
                // service.
                String jsonUsr = sharedPreferences.getString("jsonUsuario", null);

                Gson gson = new Gson();
                Usuario usr = gson.fromJson(jsonUsr, Usuario.class);


                task.execute(usr.getFacebook_usuario());
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back uses the base class's up navigation instead of the default back behavior.
        super.onSupportNavigateUp();
    }

    /**
     * Sends the delete request off the main thread. The result starts as "-1" and becomes the
     * reply body for status 200 or the status code otherwise.
     */
    public class ExecutaApagaUsuarioTask extends AsyncTask<String, Void, String> {
        Gson gson;
        private ProgressDialog barraProgresso;

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the screen stays blocked until the request returns.
            barraProgresso = new ProgressDialog(ConfiguracaoActivity.this);
            barraProgresso.setMessage(getString(R.string.msgload));
            barraProgresso.setCanceledOnTouchOutside(Boolean.FALSE);
            barraProgresso.setCancelable(Boolean.FALSE);
            barraProgresso.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String[] retorno = null;
            String retornoServico = "-1";
            StringBuilder urlService = new StringBuilder();
            urlService.append(getResources().getString(R.string.urlServico)).append("usuario/exclui");
            try {
                Log.i("Log apaga usuario", params[0]);
                retorno = HttpUtils.acessServicePut(urlService.toString(),
                        "{\"facebook_usuario\":\"" + params[0] + "\"}", context);
                Log.i("Log apaga usuario URL chamada: ",
                        urlService.toString() + "{" + "\"facebook_usuario\":" + "\"" + params[0] + "\"" + "}");
                // retorno holds the status code at index 0 and the body at index 1.
                if (retorno[0].equals("200")) {
                    Log.i("Log apaga usuario", retorno[1]);
                    retornoServico = retorno[1];
                } else {
                    retornoServico = retorno[0];
                }
            } catch (URISyntaxException e) {

                retornoServico = retorno[0];
            }
            return retornoServico;
        }

        @Override
        protected void onPostExecute(String retornoServico) {

            // Only "542" is treated as a delete error and "-1" as no connection; any other value
            // takes the success branch.
            if (retornoServico.equals("542")) {

                new AlertDialog.Builder(ConfiguracaoActivity.this).setTitle("Onrange")
                        .setMessage(getString(R.string.txt_usuario_apagado_erro))
                        .setPositiveButton("OK", null).show();

            } else if (retornoServico.equals("-1")) {
                new AlertDialog.Builder(ConfiguracaoActivity.this).setTitle("Onrange").setMessage(getString(R.string.txt_sem_conexao))
                        .setPositiveButton("OK", null).show();
            } else {
                barraProgresso.dismiss();
                new AlertDialog.Builder(ConfiguracaoActivity.this).setTitle("Onrange")
                        .setMessage(getString(R.string.txt_usuario_apagado_sucesso))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // Clears every preference and nulls jsonUsuario, resetting
                                // settings as logout does, then returns to PrincipalActivity with
                                // EXIT.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.clear();
                                editor.commit();
                                editor.putString("jsonUsuario", null);
                                editor.commit();

                                try {
                                    Intent i = new Intent(getApplicationContext(), PrincipalActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.putExtra("EXIT", true);
                                    startActivity(i);
                                    finish();
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }

                            }
                        }).show();
            }
            // Runs on every branch, so the progress dialog also closes behind the two error
            // alerts.
            barraProgresso.dismiss();
        }

    }

}

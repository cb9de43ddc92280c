/*
 * Lets the user pick one of four categories and closes. The pick is stored in the "MyPref"
 * preferences as its number (classLocal, 1 to 4) and the matching button label (nomeclassLocal).
 * Each category is a row holding a button. The row's listener saves the choice; button 1 forwards
 * its click to row 1, while buttons 2 to 4 repeat the row logic themselves, so tapping either part
 * stores the same values.
 */
package br.com.evnotix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ClassificacaoActivity extends GeralActivity {

    /**
     * Opened in onCreate before eventosBtn, whose listeners write through it.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classificacao);

        restoreActionBar();

        sharedPreferences = this.getSharedPreferences("MyPref", MODE_PRIVATE);
        // Must run after setContentView, since it looks up the four buttons.
        eventosBtn();

        LinearLayout layoutClass1 = (LinearLayout) findViewById(R.id.layoutclass1);

        layoutClass1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The number and the label are written by two separate synchronous commits on one
                // editor, both before finish, so both are stored by the time the screen closes.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("classLocal", 1);
                editor.commit();

                // Stores the button's text, which matches what was shown because eventosBtn
                // removed the text transformation.
                editor.putString("nomeclassLocal", ((Button) findViewById(R.id.imgBarraClass1)).getText().toString());
                editor.commit();

                // Closes with no result; the choice travels only through the preferences.
                ClassificacaoActivity.this.finish();
            }
        });

        LinearLayout layoutClass2 = (LinearLayout) findViewById(R.id.layoutclass2);
        layoutClass2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("classLocal", 2);
                editor.commit();

                editor.putString("nomeclassLocal", ((Button) findViewById(R.id.imgBarraClass2)).getText().toString());
                editor.commit();

                ClassificacaoActivity.this.finish();
            }
        });

        LinearLayout layoutClass3 = (LinearLayout) findViewById(R.id.layoutclass3);
        layoutClass3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("classLocal", 3);
                editor.commit();

                editor.putString("nomeclassLocal", ((Button) findViewById(R.id.imgBarraClass3)).getText().toString());
                editor.commit();

                ClassificacaoActivity.this.finish();
            }
        });

        LinearLayout layoutClass4 = (LinearLayout) findViewById(R.id.layoutclass4);
        layoutClass4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("classLocal", 4);
                editor.commit();

                editor.putString("nomeclassLocal", ((Button) findViewById(R.id.imgBarraClass4)).getText().toString());
                editor.commit();

                ClassificacaoActivity.this.finish();
            }
        });

    }

    /**
     * Clears each button's text transformation so labels show in the case they were written. Each
     * button also gets a click listener that stores the same choice as its row.
     */
    public void eventosBtn() {
        ((Button) findViewById(R.id.imgBarraClass1)).setTransformationMethod(null);
        ((Button) findViewById(R.id.imgBarraClass2)).setTransformationMethod(null);
        ((Button) findViewById(R.id.imgBarraClass3)).setTransformationMethod(null);
        ((Button) findViewById(R.id.imgBarraClass4)).setTransformationMethod(null);

        // The button of category 1 hands its click to its row, which saves the choice.
        ((Button) findViewById(R.id.imgBarraClass1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.layoutclass1).performClick();
            }
        });

        // Buttons 2 to 4 save directly instead of forwarding to their rows, using the same keys
        // and values.
        Button imgBarUserClass2 = (Button) findViewById(R.id.imgBarraClass2);
        imgBarUserClass2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("classLocal", 2);
                editor.commit();

                editor.putString("nomeclassLocal", ((Button) findViewById(R.id.imgBarraClass2)).getText().toString());
                editor.commit();

                ClassificacaoActivity.this.finish();
            }
        });

        Button imgBarUserClass3 = (Button) findViewById(R.id.imgBarraClass3);
        imgBarUserClass3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("classLocal", 3);
                editor.commit();

                editor.putString("nomeclassLocal", ((Button) findViewById(R.id.imgBarraClass3)).getText().toString());
                editor.commit();

                ClassificacaoActivity.this.finish();
            }
        });

        Button imgBarUserClass4 = (Button) findViewById(R.id.imgBarraClass4);
        imgBarUserClass4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("classLocal", 4);
                editor.commit();

                editor.putString("nomeclassLocal", ((Button) findViewById(R.id.imgBarraClass4)).getText().toString());
                editor.commit();

                ClassificacaoActivity.this.finish();
            }
        });

    }
}
